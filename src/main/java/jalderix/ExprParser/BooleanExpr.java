/*
 * Wraps a subexpression to mark the tree as a condition; eval returns the inner value unchanged.
 */
package jalderix.ExprParser;

import jalderix.Simulator;

public class BooleanExpr extends Expr {
	protected Expr expr;

	public BooleanExpr(Expr expr) {
		this.expr = expr;
	}
	
	public int eval(Simulator sim) throws Exception {
		return expr.eval(sim);
	}

}
