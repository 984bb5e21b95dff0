/*
 * Declares an empty public class BinExp, with no fields or methods.
 */
package jalderix.breakpoint;

public class BinExp {
}
