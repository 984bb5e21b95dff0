/*
 * Passes its single input straight to its output and remembers the last value it saw, which
 * getValue returns. The field is volatile, so a read from another thread sees the latest value.
 * The required bitwidth property, set in initialize, gives the width of both ports.
 */
package alridex.mips;

import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

public class BusPart extends SoftPart {

	private int bitWidth;
	
	private volatile Signal value;
	
	
	private final static String PROP_BITWIDTH = "bitwidth";
	
	public Signal getValue() {
		return value;
	}
	
	public String in() {
		return "in:"+bitWidth;
	}

	public void initialize(String instanceName, Properties props) {
		super.initialize(instanceName, props);
		
		String bitwidth = props.getProperty(PROP_BITWIDTH);
		props.remove(PROP_BITWIDTH);
		if (bitwidth == null)
			throwMissingProperty(PROP_BITWIDTH);
		try {
			// Integer.decode accepts forms such as 32, 0x20 or 040 (octal 32).
			bitWidth = Integer.decode(bitwidth).intValue();
		} catch (NumberFormatException e) {
			throwGeneralException("Property '"+PROP_BITWIDTH+"' must be a number.");
		}

		// Zero passes this check.
		if (bitWidth < 0)
			throwGeneralException("Property '"+PROP_BITWIDTH+"' must be a positive number.");

		
		value = new Signal(bitWidth);
		
		if (props.size() > 0)
			throwUnknownProperties();
	}

	public String out() {
		return "out:"+bitWidth;
	}

	public void update(Signal[] in, Signal[] out) {
		/* We set the input value to be the current value, and the output
		 * to be whatever comes in. */
		value = in[0];
		out[0] = in[0];
	}

}
