/*
 * Wraps a subexpression and returns its value unchanged when evaluated.
 */
package jalderix.ExprParser;

import jalderix.Simulator;

public class WatchExpr extends Expr {
	protected Expr expr;

	public WatchExpr(Expr expr) {
		this.expr = expr;
	}
	
	public int eval(Simulator sim) throws Exception {
		return this.expr.eval(sim);
	}
}
