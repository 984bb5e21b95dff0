package jalderix.ExprParser;

import jalderix.Simulator;

/**
 * Hex literal node. Values beyond int range, such as FFFFFFFF, make parseInt throw and leave the
 * value at 0.
 */
public class HexExpr extends Expr {
	int value=0;
	
	public HexExpr(String num) {
		// Removes every 0x or 0X occurrence, not only a leading one.
		num = num.replaceAll("0[xX]", "");
		try {
			value = Integer.parseInt(num,16);
		} catch (NumberFormatException ex) {
		}
	}

	public int eval(Simulator sim) throws Exception {
		return value;
	}
}
