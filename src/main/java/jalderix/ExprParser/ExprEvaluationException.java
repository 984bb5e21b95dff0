/*
 * Checked error thrown when evaluation can't resolve a value.
 */
package jalderix.ExprParser;

public class ExprEvaluationException extends Exception {
	public ExprEvaluationException(String msg) {
		super(msg);
	}
}
