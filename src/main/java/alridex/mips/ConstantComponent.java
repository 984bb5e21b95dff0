/*
 * Shows a fixed integer as text scaled to fill the component, either in hexadecimal with a 0x
 * prefix or in decimal. setProperties must supply the required value and may choose the format,
 * and paint uses both.
 */
package alridex.mips;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Properties;

import jalderix.InvalidPropertiesException;
import jalderix.PropertyAcceptor;
import jalderix.SSComponent;

public class ConstantComponent extends SSComponent implements PropertyAcceptor {

	private int constant = 0;
	
	private int format = HEX;
	
	private final static int DEC = 0;

	private final static int HEX = 1;

	public void paint(Graphics g) {
		String str;
		
		if (format == HEX)
			str = "0x"+Integer.toHexString(constant).toUpperCase();
		else
			str = Integer.toString(constant);
		
		/* Font size chosen so the text fits both the height and the width. */
		int fontsize = Math.min(getHeight()-4, (int)((getWidth()-4) * 1.65f / str.length()));
		// For example, a 100x30 component showing 0xFF allows 39 by width and 26 by height, so 26
		// is used.
		Font f = new Font("Monospaced", Font.PLAIN, fontsize);
		g.setFont(f);
		// The baseline is set so that glyphs about 3/4 of the font size tall sit centred
		// vertically.
		g.drawString(str, 2, (getHeight()+fontsize*3/4)/2);
	}

	public void setProperties(Properties props) throws InvalidPropertiesException {
		/* Get the "value" property. It is required, while format defaults to hex. */
		String value = props.getProperty("value");
		props.remove("value");
		if (value == null)
			throw new InvalidPropertiesException("Property 'value' must be given to ConstantComponent.");

		try {
			constant = Integer.decode(value);
		} catch (NumberFormatException e) {
			throw new InvalidPropertiesException("value property of ConstnatComponent is invalid", e);
		}
		
		// A missing format counts as hex. Any value other than hex or dec, ignoring case, is
		// rejected.
		if (props.getProperty("format", "hex").equalsIgnoreCase("hex"))
			format = HEX;
		else if (props.getProperty("format").equalsIgnoreCase("dec"))
			format = DEC;
		else
			throw new InvalidPropertiesException("ConstantComponent property 'format' must be either 'hex' or 'dec'");
		props.remove("format");
		
		if (props.size() > 0)
			throw new InvalidPropertiesException("Unknown properties given to ConsantComponent");
	}

}
