/*
 * Root type of expression tree nodes; an unoverridden eval yields 0.
 */
package jalderix.ExprParser;

import jalderix.Simulator;

public class Expr {
	public int eval(Simulator sim) throws Exception {
		return 0;
	}
}
