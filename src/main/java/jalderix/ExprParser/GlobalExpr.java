/*
 * Evaluates a simulator-wide value: the constructor maps an operation code to a symbol name, and
 * eval asks the simulator for that symbol and converts it to int.
 */
package jalderix.ExprParser;

import jalderix.Simulator;

public class GlobalExpr extends Expr {
	public static final int CYCLE = 0;

	String operation = "";

	public GlobalExpr(int op) {
		switch (op) {
		case CYCLE:
			operation = "currentCycle";
			break;
		default:
			// Unknown codes leave operation null, so eval throws instead of querying.
			operation = null;
		}
	}

	public int eval(Simulator sim) throws Exception {
		if (sim == null) {
			throw new ExprEvaluationException("Can't evaluate expression because no simulator is loaded");
		}
		if (operation != null) {
			Object obj = sim.getSymbolValue(operation);
			if (obj instanceof Integer) {
				return ((Integer) obj).intValue();
			} else if (obj instanceof Long) {
				// intValue keeps only the low 32 bits of a Long.
				return ((Long) obj).intValue();
			} else if (obj instanceof String) {
				// A string that is not a decimal int throws NumberFormatException.
				return Integer.parseInt((String) obj);
			} else {
				throw new ExprEvaluationException("Can't evaluate the symbol '" + operation
						+ "'");
			}
		} else {
			throw new ExprEvaluationException("No such operation!");
		}
	}
}
