package alridex.mips;

import java.util.LinkedList;
import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftSyncPart;

/**
 * General purpose register model.
 * 
 * Stores a value for every cycle until a previously set maximum.
 * A rewind of N cycles is possible. The stored value for a cycle is the one
 * that input(s) had in that cycle. Prior cycles can't be rewinded.
 * 
 * Represents a single register. input : - in:bitwidth output: - out:bitwidth
 * 
 * 
 */
public class RegisterPart extends SoftSyncPart {
	private static final String PROP_BITWIDTH = "bitwidth";

	private static final String PROP_INIT = "init";

	private static final int MAX_REWIND = 4096;

	private Signal init;

	/**
	 * Oldest value first, current value last; never empty after reset.
	 */
	private LinkedList values = new LinkedList();

	private int width;

	public RegisterPart() {
	}

	public void getOutput(Signal[] out) {
		out[0] = (Signal) values.getLast();
	}

	public String in() {
		return "in:" + width;
	}

	/**
	 * Supported properties: - bitwidth: integer - init: long, optional
	 */
	public void initialize(String instanceName, Properties properties) {
		super.initialize(instanceName, properties);
		String s = properties.getProperty(PROP_BITWIDTH);
		properties.remove(PROP_BITWIDTH);
		// Missing or non-numeric bitwidth is reported here.
		if (s == null)
			this.throwMissingProperty(PROP_BITWIDTH);
		try {
			width = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			this.throwGeneralException("Property '" + PROP_BITWIDTH
					+ "' is not a number.");
		}

		s = properties.getProperty(PROP_INIT);
		properties.remove(PROP_INIT);
		if (s == null) {
			init = new Signal(width);
		} else {
			try {
				init = new Signal(width, Long.decode(s).longValue());
			} catch (NumberFormatException e) {
				this.throwGeneralException("Property '" + PROP_INIT
						+ "' is not a number.");
			}
		}
		// Known keys are removed above, so anything left is unknown.
		if (properties.size() > 0)
			throwUnknownProperties();
		// Seeds the history with the initial value so getOutput has an entry.
		reset();
	}

	public String out() {
		return "out:" + width;
	}

	/**
	 * Clears the history and sets the register to its initial value.
	 */
	public void reset() {
		values = new LinkedList();
		values.addLast(init);
	}

	/**
	 * Undoes a number of cycles. Works only up to a rewind amount of
	 * MAX_REWIND.
	 */
	public void rewind(int cycles) {
		// cycles must also be less than the stored entry count, so that getOutput keeps a value.
		if (cycles > MAX_REWIND || cycles >= values.size())
			throwGeneralException("Can't rewind more than "
					+ Math.min(MAX_REWIND, values.size() - 1) + " cycles.");
		for (int i = 0; i < cycles; i++)
			values.removeLast();
	}

	/**
	 * Stores the input in the history and recalculates the output.
	 */
	public void step(Signal[] in, Signal[] out) {
		values.addLast(in[0]);
		// Dropping the oldest entry caps the history at MAX_REWIND values.
		if (values.size() > MAX_REWIND)
			values.removeFirst();
		getOutput(out);
	}

	public void update(Signal[] in, Signal[] out) {
		// The input is only latched in step(); update just re-emits the current value.
		getOutput(out);
	}

}
