package jalderix;

import java.util.Properties;

/**
 * A part simulated in software. Ports are given as "name:width, name:width";
 * update computes the outputs from the inputs, in port order.
 */
public abstract class SoftPart implements Part {
    protected String instanceName;
    // The properties left over after initialize took its own.
    private Properties properties;

    public String in() {
        return "";
    }

    public String out() {
        return "";
    }

    public void initialize(String instanceName, Properties properties) {
        this.instanceName = instanceName;
        this.properties = properties;
    }

    public abstract void update(Signal[] in, Signal[] out);

    // Clock edge.
    public void step(Signal[] in, Signal[] out) {
    }

    // Back to the state after initialize.
    public void reset() {
    }

    public void rewind(int cycles) {
    }

    public Object getSymbolValue(String symbol) {
        throwUnknownSymbol(symbol);
        return null;
    }

    protected void throwGeneralException(String message) {
        throw new RuntimeException(instanceName + ": " + message);
    }

    protected void throwGeneralException(String message, Throwable cause) {
        throw new RuntimeException(instanceName + ": " + message, cause);
    }

    protected void throwMissingProperty(String property) {
        throwGeneralException("Missing property '" + property + "'");
    }

    protected void throwUnknownProperties() {
        throwGeneralException("Unknown properties "
                + (properties == null ? "" : properties.keySet().toString()));
    }

    protected void throwUnknownSymbol(String symbol) {
        throwGeneralException("Unknown symbol '" + symbol + "'");
    }
}
