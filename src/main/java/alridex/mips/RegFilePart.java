package alridex.mips;

import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

/**
 * MIPS register file model.
 * 
 * By default the registers are initialized with zero.
 * The RegFilePart supports the following properties:
 * 
 * init: A comma separated list of registers and their value. E.g.: $2=3, $3=0x24
 * 
 *  
 * input:  readSelect1:5, readSelect2:5, writeSelect:5, writeData:32, writeEnable:1
 * output: readData1:32, readData2:32
 */
public class RegFilePart extends SoftPart implements IRegFile {

	private static final int MAX_REWIND = 4096;
	private static final String PROP_INIT = "init";

	private Signal[] registers = new Signal[NUM_REGS];
	private int[] values = new int[NUM_REGS];
	private int[] recentlyUsed; 
	// The registers as initialize left them, for reset.
	private Signal[] initial;
	
	private int readSelect1;

	private int readSelect2;

	private int numCycles;

	
	/**
	 * Constructs new RegFilePart
	 */
	public RegFilePart() {
		recentlyUsed = new int[NUM_REGS];
		readSelect1 = 0;
		readSelect2 = 0;
		numCycles = 0;
		for (int i = 0; i < registers.length; i++) {
			registers[i] = new Signal(32, 0);
			recentlyUsed[i] = 2;
		}
	}
	/**
	 * Returns the internal array itself, so callers see later updates and any write changes the
	 * part's state.
	 */
	public synchronized int[] getRecentlyUsed() {
		return recentlyUsed;
	}
	public synchronized int[] getRegisterValues() {
		// The shared values array is refilled on every call.
		for (int i = 0; i < values.length; i++)
			values[i] = registers[i].intValue();
		return values;
	}
	public synchronized Object getSymbolValue(String symbol) {
		try {
			// Unknown names and numbers make getRegisterNumber throw, which is reported as an
			// unknown symbol.
			return new Integer(registers[RegisterNames.getRegisterNumber(symbol)]
					.intValue());
		} catch (RuntimeException e) {
			throwUnknownSymbol(symbol);
			return null;
		}
	}
	public String in() {
		return "readSelect1:5, readSelect2:5, writeSelect:5, writeData:32, writeEnable:1";
	}
	/**
	 * Reads the following properties from the property list: init: String, null
	 * by default.
	 */
	public void initialize(String instanceName, Properties properties) {
		super.initialize(instanceName, properties);
		String s = properties.getProperty(PROP_INIT);
		properties.remove(PROP_INIT);
		if (s == null)
			;
		else {
			// Entries look like "$2=3, $3=0x24"; Long.decode accepts decimal, hex, octal and
			// negative values.
			String[] entries = s.split(",\\s*");
			for (int i = 0; i < entries.length; i++) {
				String[] expr = entries[i].split("\\s*=\\s*");
				if (expr.length != 2) {
					this
							.throwGeneralException("Property '" + PROP_INIT
									+ "' is invalid.");
				} else {
					// An invalid register name throws a RuntimeException here.
					int reg = RegisterNames.getRegisterNumber(expr[0]);
					long value = 0;
					try {
						value = Long.decode(expr[1]).longValue();
					} catch (NumberFormatException e) {
						this
								.throwGeneralException("Property '" + PROP_INIT
										+ "' has incorrect format");
					}
					registers[reg] = new Signal(32, value);
				}
			}
		}
		initial = (Signal[]) registers.clone();
	}
	public String out() {
		return "readData1:32, readData2:32";
	}
	/**
	 * Back to the values initialize gave the registers.
	 */
	public synchronized void reset() {
		registers = (Signal[]) initial.clone();
		for (int i = 0; i < recentlyUsed.length; i++)
			recentlyUsed[i] = 2;
	}
	public boolean supportsRecentlyUsed() {
		return true;
	}
	/**
	 * Performs writes and updates the outputs for read operations.
	 */
	public synchronized void update(Signal[] in, Signal[] out) {
		numCycles++;
		for(int i=0; i < NUM_REGS; i++)
			recentlyUsed[i] = (int) Math.min(Integer.MAX_VALUE, recentlyUsed[i]+1L);
		// The write comes before the reads, so reading the register just written returns the new
		// value in the same update.
		if (in[2].isValid() && in[3].isValid() && in[4].isValid()) {
			if (in[4].testBit(0) && in[2].intValue() != 0) { // writeEnable; $0 stays 0
				registers[in[2].intValue()] = in[3];
				recentlyUsed[in[2].intValue()] = 0;				
			}
		}
		if (in[0].isValid()) {
			readSelect1 = in[0].intValue();
			out[0] = registers[readSelect1];
			recentlyUsed[readSelect1] = 0;				
		}
		if (in[1].isValid()) {
			readSelect2 = in[1].intValue();
			out[1] = registers[readSelect2];
			recentlyUsed[readSelect2] = 0;				
		}
	}
	// remember a cycle and a value.
	private static class RegisterHistory
	{
		private final long cycle;
		private final Signal value;
		public RegisterHistory(long cycle, Signal value)
		{
			this.cycle = cycle;
			this.value = value;
		}
	}

}
