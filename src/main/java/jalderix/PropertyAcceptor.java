package jalderix;

import java.util.Properties;

/**
 * Takes the properties of its element in a design file.
 */
public interface PropertyAcceptor {
    public void setProperties(Properties properties) throws InvalidPropertiesException;
}
