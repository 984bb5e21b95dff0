package jalderix.ExprParser;

import jalderix.Simulator;

/**
 * Hex literal node. Values up to FFFFFFFF give their 32-bit pattern; a larger one is a parse error.
 */
public class HexExpr extends Expr {
	int value=0;
	
	public HexExpr(String num) {
		// Removes every 0x or 0X occurrence, not only a leading one.
		num = num.replaceAll("0[xX]", "");
		try {
			value = Integer.parseUnsignedInt(num,16);
		} catch (NumberFormatException ex) {
			throw new ParserException("The number 0x" + num + " does not fit in 32 bits");
		}
	}

	public int eval(Simulator sim) throws Exception {
		return value;
	}
}
