/*
 * Evaluates one binary operator node over two subexpression trees, choosing the operator by the
 * int code in operation; comparisons yield 1 or 0 and arithmetic follows Java int rules, so
 * overflow wraps.
 */
package jalderix.ExprParser;

import jalderix.Simulator;

public class BinExpr extends Expr {
	public static final int EQUAL = 0;
	public static final int AND = 1;
	public static final int OR = 2;
	public static final int PLUS = 3;
	public static final int MINUS = 4;
	public static final int MULTIPLY = 5;
	public static final int DIVIDE = 6;
	public static final int MOD = 7;	
	public static final int GREATER = 8;
	public static final int LESSER = 9;	

	protected Expr left=null;
	protected Expr right=null;
	protected int operation=EQUAL;
	
	public BinExpr(Expr l, Expr r , int op) {
		left = l;
		right = r;
		operation = op;
	}
	
	public int eval(Simulator sim) throws Exception {
		switch(operation) {
			case EQUAL:
				return (left.eval(sim) == right.eval(sim)) ? 1 : 0;
			case AND:
				// A zero left value gives 0 without evaluating the right side; otherwise the right
				// side's raw value is returned, so 5 AND 3 gives 3.
				return (left.eval(sim) == 0) ? 0 : right.eval(sim);
			case OR:
				// Any non-zero left value short-circuits to 1, as AND treats it as true. A zero left
				// value returns the right side's raw value.
				return (left.eval(sim) != 0) ? 1 : right.eval(sim);
			case PLUS:
				return (left.eval(sim) + right.eval(sim));
			case MINUS:
				return (left.eval(sim) - right.eval(sim));
			case MULTIPLY:
				return (left.eval(sim) * right.eval(sim));
			case DIVIDE:
				// Division truncates toward zero (-7 / 2 is -3), and a zero divisor throws
				// ArithmeticException.
				return (left.eval(sim) / right.eval(sim));
			case MOD:
				return (left.eval(sim) % right.eval(sim));
			case GREATER:
				return (left.eval(sim) > right.eval(sim)) ? 1 : 0;
			case LESSER:
				return (left.eval(sim) < right.eval(sim)) ? 1 : 0;
		}
		// Codes outside 0 to 9 evaluate to 0.
		return 0;
	}
}
