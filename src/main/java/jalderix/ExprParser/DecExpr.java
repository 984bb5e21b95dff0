package jalderix.ExprParser;

import jalderix.Simulator;

/**
 * Decimal literal node. A number outside int range is a parse error.
 */
public class DecExpr extends Expr {
	int value=0;
	
	public DecExpr(String num) {
		try {
			value = Integer.parseInt(num,10);
		} catch (NumberFormatException ex) {
			throw new ParserException("The number " + num + " does not fit in an int");
		}
	}

	public int eval(Simulator sim) throws Exception {
		return value;
	}
}
