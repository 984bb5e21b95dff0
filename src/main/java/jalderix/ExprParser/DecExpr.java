package jalderix.ExprParser;

import jalderix.Simulator;

/**
 * Decimal literal node. Text that is unparsable or outside int range silently becomes 0.
 */
public class DecExpr extends Expr {
	int value=0;
	
	public DecExpr(String num) {
		try {
			value = Integer.parseInt(num,10);
		} catch (NumberFormatException ex) {
		}
	}

	public int eval(Simulator sim) throws Exception {
		return value;
	}
}
