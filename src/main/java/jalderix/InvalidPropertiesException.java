/*
 * Checked exception for rejected properties, with a message and an optional underlying cause.
 */
package jalderix;

public class InvalidPropertiesException extends Exception {
    public InvalidPropertiesException(String message) {
        super(message);
    }

    public InvalidPropertiesException(String message, Throwable cause) {
        super(message, cause);
    }
}
