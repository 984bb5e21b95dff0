package alridex.mips;

/**
 * Hardcoded register names of MIPS.
 * 
 * 
 * 
 */
public class RegisterNames {
	/**
	 * Index equals register number; bounds checks use the array length, so 0 to 31.
	 */
	private static final String[] REGISTER_NAMES = { "zero", "at", "v0", "v1",
		"a0", "a1", "a2", "a3", "t0", "t1", "t2", "t3", "t4", "t5", "t6",
		"t7", "s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7", "t8", "t9",
		"k0", "k1", "gp", "sp", "fp", "ra" };
	/**
	 * Returns the name of the register with number <code>i</code>.
	 * <code>i</code> should be in the range 0 to 31.
	 */
	public static String getRegisterName(int i) {
		if (i >= 0 && i < REGISTER_NAMES.length)
			return REGISTER_NAMES[i];
		throw new RuntimeException("Not a valid register: " + i);
	}
	/**
	 * Returns the number of the register with name <code>name</code>.
	 */
	public static int getRegisterNumber(String name) {
		// The "$" is optional; an empty name, or a lone "$", throws from charAt.
		if (name.startsWith("$"))
			name = name.substring(1);
		// A leading digit means a number only, so "1a" throws; names match ignoring case.
		if (Character.isDigit(name.charAt(0))) {
			try {
				int i = Integer.parseInt(name);
				if (i >= 0 && i < REGISTER_NAMES.length)
					return i;
			} catch (NumberFormatException e) {
			}
		} else {
			for (int i = 0; i < REGISTER_NAMES.length; i++)
				if (REGISTER_NAMES[i].equalsIgnoreCase(name))
					return i;
		}
		throw new RuntimeException("Not a valid register: " + name);
	}
	/**
	 * If <code>name</code> is an assembly style number it is translated to a
	 * register name without "$". If <code>name</code> is a register name it
	 * is translated to the corresponding number without "$".
	 */
	public static String translate(String name) {
		if (name.startsWith("$"))
			name = name.substring(1);
		// "$29" becomes "sp" and "sp" becomes "29".
		if (Character.isDigit(name.charAt(0)))
			return REGISTER_NAMES[getRegisterNumber(name)];
		else
			return Integer.toString(getRegisterNumber(name));
	}
}
