package jalderix;

/**
 * Thrown when a breakpoint condition is not a boolean expression; the message says why.
 */
public class InvalidConditionException extends Exception {
    public InvalidConditionException(String msg) {
        super(msg);
    }
}
