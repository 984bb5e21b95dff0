/*
 * Wraps a SoftPart under its design name, parses the port lists that the part's in() and out()
 * return into names and bit widths, and keeps one Signal per port. connect records, for each
 * input, the capsule and output index that feed it. invalidate replaces every Signal with a fresh
 * one of the port's width. gather makes each connected input refer to the very Signal object its
 * source currently holds as output. getToolTip and getSymbolValue read those current Signals by
 * port name.
 */
package jalderix;

/**
 * One part instance of a loaded design: its name, its ports and their
 * current values, and the wires into its inputs.
 */
public class PartCapsule {
    private String name;
    private SoftPart part;
    private String[] inNames, outNames;
    private int[] inWidths, outWidths;
    /**
     * Package-visible: invalidate replaces both arrays wholesale, and gather replaces entries of
     * in.
     */
    Signal[] in, out;
    // The output each input is wired to; null when unconnected.
    private PartCapsule[] source;
    /**
     * sourcePort[i] indexes the source's out array and means something only where source[i] is not
     * null.
     */
    private int[] sourcePort;

    public PartCapsule(String name, SoftPart part) {
        this.name = name;
        this.part = part;
        inNames = ports(part.in());
        inWidths = widths(part.in());
        outNames = ports(part.out());
        outWidths = widths(part.out());
        source = new PartCapsule[inNames.length];
        sourcePort = new int[inNames.length];
        invalidate();
    }

    /**
     * A port list is comma-separated name:width pairs, e.g. "a:8, b:1" gives names a and b; a
     * blank list gives no ports.
     */
    private static String[] ports(String list) {
        String[] port = list.trim().length() == 0 ? new String[0] : list.split(",");
        for (int i = 0; i < port.length; i++)
            port[i] = port[i].split(":")[0].trim();
        return port;
    }

    /**
     * Same format: "a:8, b:1" gives widths 8 and 1; a pair without a colon throws
     * ArrayIndexOutOfBoundsException, and a non-number width throws NumberFormatException.
     */
    private static int[] widths(String list) {
        String[] port = list.trim().length() == 0 ? new String[0] : list.split(",");
        int[] width = new int[port.length];
        for (int i = 0; i < port.length; i++)
            width[i] = Integer.parseInt(port[i].split(":")[1].trim());
        return width;
    }

    /**
     * Returns -1 when the name is absent; with duplicate names the first match wins.
     */
    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return i;
        return -1;
    }

    // Wires the input port to an output port of another part.
    void connect(String port, PartCapsule from, String fromPort) throws Exception {
        int i = indexOf(inNames, port);
        int j = indexOf(from.outNames, fromPort);
        // The input is checked before the output, so when both names are bad the input is the one
        // reported.
        if (i < 0)
            throw new Exception("Part '" + name + "' has no input port '" + port + "'");
        if (j < 0)
            throw new Exception("Part '" + from.name + "' has no output port '" + fromPort
                    + "' (wired to " + name + "." + port + ")");
        // Widths must match exactly, e.g. an 8-bit output cannot feed a 1-bit input.
        if (inWidths[i] != from.outWidths[j])
            throw new Exception("Wire " + from.name + "." + fromPort + " -> " + name + "." + port
                    + " joins widths " + from.outWidths[j] + " and " + inWidths[i]);
        source[i] = from;
        sourcePort[i] = j;
    }

    // All ports invalid.
    void invalidate() {
        in = new Signal[inNames.length];
        out = new Signal[outNames.length];
        for (int i = 0; i < in.length; i++)
            in[i] = new Signal(inWidths[i]);
        for (int i = 0; i < out.length; i++)
            out[i] = new Signal(outWidths[i]);
    }

    // Reads the current values of the wires into the inputs.
    void gather() {
        // An unconnected input keeps its current Signal, e.g. the invalid one from invalidate; a
        // connected input shares its source's Signal object instead of copying it.
        for (int i = 0; i < in.length; i++)
            if (source[i] != null)
                in[i] = source[i].out[sourcePort[i]];
    }

    public String getName() {
        return name;
    }

    public Part getPart() {
        return part;
    }

    public String getToolTip() {
        String tip = name;
        for (int i = 0; i < in.length; i++)
            tip += "\n" + inNames[i] + " = " + format(in[i]);
        for (int i = 0; i < out.length; i++)
            tip += "\n" + outNames[i] + " = " + format(out[i]);
        return tip;
    }

    private static String format(Signal s) {
        // An invalid signal reads "invalid"; a valid one is "0x" followed by its base-16 text.
        return s.isValid() ? "0x" + s.toString(16) : "invalid";
    }

    // A port's current value, else the part's own symbol.
    public Object getSymbolValue(String symbol) {
        // Outputs are searched before inputs, so a name used for both resolves to the output; a
        // name matching no port is passed to the part.
        int i = indexOf(outNames, symbol);
        int j = indexOf(inNames, symbol);
        if (i < 0 && j < 0)
            return part.getSymbolValue(symbol);
        Signal s = i >= 0 ? out[i] : in[j];
        // Reading an invalid port throws with part.port in the message instead of returning a
        // value.
        if (!s.isValid())
            throw new RuntimeException(name + "." + symbol + " is invalid");
        return new Integer(s.intValue());
    }
}
