/*
 * Outputs a fixed signal built once in initialize from the required value and bitwidth properties.
 * Both step and update emit that same signal object, and out() reads its width from it, so out()
 * depends on initialize having run.
 */
package alridex.mips;

import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

public class ConstantPart extends SoftPart {

	private int constant = 0;
	
	private Signal signal;
	
	private final static String PROP_BITWIDTH = "bitwidth";

	private final static String PROP_VALUE = "value";

	public void initialize(String instanceName, Properties props) {
		super.initialize(instanceName, props);

		String value = props.getProperty(PROP_VALUE);
		props.remove(PROP_VALUE);
		if (value == null)
			throwMissingProperty(PROP_VALUE);
		
		try {
			// decode accepts hex such as 0xFF and a leading minus sign, while parseInt for the
			// width does not take a 0x prefix.
			constant = Integer.decode(value).intValue();
		} catch (NumberFormatException e) {
			throwGeneralException("'Property 'value' is invalid");
		}
		
		String bitWidth = props.getProperty(PROP_BITWIDTH);
		props.remove(PROP_BITWIDTH);
		if (bitWidth == null)
			throwMissingProperty(PROP_BITWIDTH);
		
		try {
			signal = new Signal(Integer.parseInt(bitWidth), constant);
		} catch (NumberFormatException e) {
			throwGeneralException("Property '"+PROP_BITWIDTH+"' is invalid.");
		}
	}
	
	public void step(Signal[] in, Signal[] out) {
		out[0] = signal;
	}
	
	public void update(Signal[] in, Signal[] out) {
		out[0] = signal;
	}
	
	public String out() {
		return "out:"+signal.getWidth();
	}

}
