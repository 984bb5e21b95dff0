package jalderix;

/**
 * Number formatting for watch details.
 */
public class Util {
    /**
     * The value in hex, zero-padded to at least digits digits. A negative value gives its 32-bit
     * pattern.
     */
    public static String formatHex(int value, int digits) {
        return pad(Integer.toHexString(value), digits);
    }

    /**
     * The value in binary, zero-padded to at least bits digits. A negative value gives its 32-bit
     * pattern.
     */
    public static String formatBinary(int value, int bits) {
        return pad(Integer.toBinaryString(value), bits);
    }

    private static String pad(String s, int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = s.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
