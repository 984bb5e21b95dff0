/*
 * Unchecked error thrown for malformed expressions or literals during parsing.
 */
package jalderix.ExprParser;

public class ParserException extends RuntimeException {
	public ParserException(String msg) {
		super(msg);
	}
	
}
