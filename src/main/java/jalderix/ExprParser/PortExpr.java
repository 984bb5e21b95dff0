/*
 * Reads the current value of a named port of a named part from the simulator and converts it to
 * int; Integer, Long and decimal String values are accepted, and anything else throws.
 */
package jalderix.ExprParser;

import jalderix.PartCapsule;
import jalderix.Simulator;

public class PortExpr extends Expr {
	String part;

	String port;

	public PortExpr(String part, String port) {
		this.part = part;
		this.port = port;
	}

	public int eval(Simulator sim) throws Exception {
		if (sim == null) {
			throw new ExprEvaluationException(
					"Can't evaluate expression because no simulator is loaded");
		}
		PartCapsule pc = sim.getPartCapsule(part);
		Object obj = pc.getSymbolValue(port);

		if (obj instanceof Integer) {
			return ((Integer) obj).intValue();
		} else if (obj instanceof Long) {
			// intValue keeps only the low 32 bits of a Long.
			return ((Long) obj).intValue();
		} else if (obj instanceof String) {
			return Integer.parseInt((String) obj);
		} else {
			throw new ExprEvaluationException("Can't find the symbol '"
					+ port + "' in object '" + part + "'");
		}
	}
}
