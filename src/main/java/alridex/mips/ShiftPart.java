/*
 * Shifts the input bus by a fixed amount in a fixed direction. Both values are read once in
 * initialize from the bitwidth, amount and direction properties, and update applies them each time
 * it is called. The result is built at the same bitwidth as the input. step does nothing, so the
 * output follows the input through update alone.
 */
package alridex.mips;

import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

/**
 *   Basic shift part.
 *   
 *   The following properties are supported:
 *   - bitwidth: num
 *   - amount: num
 *   - direction: left|right
 *   
 *   amount must be greater or equal to zero.
 * 
 */
public class ShiftPart extends SoftPart {
	
	protected int bitwidth;
	protected int amount;
	protected String direction;

	public String in() {
		return "in:" + bitwidth;
	}

	public void initialize(String instanceName, Properties props) {
		this.instanceName = instanceName;
		if (props == null)
			throwUnknownProperties();
		else {
			String prop = props.getProperty("bitwidth");
			if (prop == null) this.throwMissingProperty("bitwidth");
			props.remove("bitwidth");
			bitwidth = Integer.parseInt(prop);
			prop = props.getProperty("amount");
			if (prop == null) this.throwMissingProperty("amount");
			props.remove("amount");
			amount = Integer.parseInt(prop);
			if (amount < 0) throwGeneralException("Property 'amount' must be greater or equal to zero");
			direction = props.getProperty("direction");
			if (direction == null) this.throwMissingProperty("direction");
			props.remove("direction");	
			// The comparison ignores case. update treats any direction other than "left" as a
			// right shift, so this check keeps other values out.
			if (direction.compareToIgnoreCase("left") !=0 && 
					direction.compareToIgnoreCase("right") != 0)
				throwGeneralException("Property 'direction' must be either 'left' or 'right'");
		}
		// Each known key is removed once it is read, so any key still present here is unknown and
		// is rejected.
		if (props.size()>0) {
			throwUnknownProperties();
		}
	}

	public String out() {
		return "out:" + bitwidth;
	}

	public void step(Signal[] in, Signal[] out) {	
	}

	public void update(Signal[] in, Signal[] out) {
		if(direction.compareToIgnoreCase("left")==0) {
			out[0] = new Signal(bitwidth, in[0].shiftLeft(amount));
		} else {
			out[0] = new Signal(bitwidth, in[0].shiftRight(amount));
		}
	}


}
