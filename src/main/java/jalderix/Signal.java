package jalderix;

import java.math.BigInteger;

/**
 * A value on a wire: a fixed number of bits, or invalid when nothing
 * drives it yet. The value is kept masked to the width and unsigned, so
 * new Signal(32, -16).intValue() is -16 again.
 */
public class Signal extends BigInteger {
    private int width;
    private boolean valid;

    // An invalid signal of the given width.
    public Signal(int width) {
        super("0");
        this.width = width;
        valid = false;
    }

    public Signal(int width, long value) {
        this(width, BigInteger.valueOf(value));
    }

    public Signal(int width, BigInteger value) {
        super(value.and(BigInteger.ONE.shiftLeft(width).subtract(BigInteger.ONE)).toByteArray());
        this.width = width;
        valid = true;
    }

    public int getWidth() {
        return width;
    }

    public boolean isValid() {
        return valid;
    }
}
