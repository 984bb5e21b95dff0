package alridex.mips;

import java.math.BigInteger;
import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

/**
 * 
 *  input: 
 *  - data:inwidth
 *  - select:1 (type=="select" only)
 *  
 *  output: 
 *  - out:outwidth
 *  
 * Supported properties: 
 * - type: "sign" | "zero" | "select"
 * - inwidth: integer
 * - outwidth: integer
 * 
 * If type==sign data is sign-extended. If type==zero,data is zero-extended. If
 * type==select, a "1" on the select input will cause "sign" behavior; a 0 will
 * cause "zero" behavior.
 * 
 */
public class SgnZeExtendPart extends SoftPart {
	private static final String PROP_INWIDTH = "inwidth";

	private static final String PROP_OUTWIDTH = "outwidth";

	private static final String PROP_TYPE = "type"; // sign, zero or select

	private static final int SIGN = 1;

	private static final int ZERO = 2;

	private static final int SELECT = 3;

	private static final BigInteger TWO = BigInteger.valueOf(2);

	private int type;

	private int inWidth;

	private int outWidth;

	/**
	 * Only computed for SIGN and SELECT.
	 */
	private BigInteger ones; // bits set to one for sign extension

	public String in() {
		String ports = "data:" + inWidth;
		if (type == SELECT)
			ports += ", select:1";
		return ports;
	}

	public void initialize(String instanceName, Properties properties) {
		super.initialize(instanceName, properties);
		String s = properties.getProperty(PROP_TYPE, "sign");
		properties.remove(PROP_TYPE);
		if (s.equalsIgnoreCase("sign"))
			type = SIGN;
		else if (s.equalsIgnoreCase("zero"))
			type = ZERO;
		else if (s.equalsIgnoreCase("select"))
			type = SELECT;
		else {
			throwGeneralException("Invalid type property '" + s + "'");
		}
		String in = properties.getProperty(PROP_INWIDTH);
		properties.remove(PROP_INWIDTH);
		if (in == null) {
			throwMissingProperty(PROP_INWIDTH);
		}

		String out = properties.getProperty(PROP_OUTWIDTH);
		properties.remove(PROP_OUTWIDTH);
		if (out == null) {
			throwMissingProperty(PROP_OUTWIDTH);
		}
		try {
			inWidth = Integer.parseInt(in);
			outWidth = Integer.parseInt(out);
		} catch (NumberFormatException e) {
			throwGeneralException("'inwidth' or 'outwidth' value is invalid");
		}
		if (outWidth < 1 || inWidth < 1) {
			throwGeneralException("'inwidth' and 'outwidth' may not be less than 1.");
		}
		// outWidth must exceed inWidth, so ones always has at least one bit.
		if (outWidth <= inWidth) {
			throwGeneralException("'outwidth' must be bigger than 'inwidth'");
		}
		if (type == SELECT || type == SIGN) {
			// Ones fill the bits above the input. Example: inwidth 16, outwidth 32: (2^16 - 1) <<
			// 16 = 0xFFFF0000.
			ones = TWO.pow(outWidth - inWidth) // create 10000 ... 0
					.subtract(BigInteger.ONE) // create 01111...1
					.shiftLeft(inWidth); // create 1111..10000..
		}
	}

	public String out() {
		return "out:" + outWidth;
	}

	public void update(Signal[] in, Signal[] out) {
		// An invalid data input, or an invalid select in SELECT mode, yields a fresh Signal of
		// outWidth.
		if (!in[0].isValid() || (type == SELECT && !in[1].isValid()))
			out[0] = new Signal(outWidth);
		else {

			// Exactly one of these two branches matches for valid inputs.
			if (type == ZERO || (type == SELECT && !in[1].testBit(0))) {
				out[0] = new Signal(outWidth, in[0]);
			}
			
			if (type == SIGN || (type == SELECT && in[1].testBit(0))) {
				// Bit inWidth - 1 is the sign bit of the input.
				if (!in[0].testBit(inWidth - 1)) { // positive sign bit:
					out[0] = new Signal(outWidth, in[0]);
				} else { // negative sign bit, set extra ones
					out[0] = new Signal(outWidth, in[0].or(ones));
				}
			}
		}

	}

}
