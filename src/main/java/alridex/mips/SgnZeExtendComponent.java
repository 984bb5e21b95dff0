package alridex.mips;

import java.awt.Font;
import java.awt.Graphics;
import java.util.Properties;

import jalderix.InvalidPropertiesException;
import jalderix.PropertyAcceptor;
import jalderix.SSComponent;

/**
 * Component with a text that is set in the properties-element of the
 * part. Used for extended and appended texts to signals.
 * The  Properties must be given in the following syntax: text=*stuff*
 * Stuff is a text. Multiple lines should be separated by "\n".
 *
 */
public class SgnZeExtendComponent extends SSComponent implements PropertyAcceptor {
	int maxWidth;
	String[] text = new String[0];
	public SgnZeExtendComponent() {
	}
	public void paint(Graphics g) {
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		if (text.length>0) {
			int fontSize = (int) Math.min((getHeight() - text.length*2 - 4f)/text.length,
					(getWidth() * 1.5f / maxWidth));
			// Text is not drawn when the component is too small for a readable font.
			if (fontSize<2)
			return;
			Font f = new Font("Monospaced", Font.PLAIN, fontSize);
			g.setFont(f);
			for(int i=0; i < text.length; i++)
				g.drawString(text[i], 4,(1 + i) * (fontSize + 2)-2);
		}
	}
	public void setProperties(Properties properties)
			throws InvalidPropertiesException {
		String s = properties.getProperty("text", "");
		properties.remove("text");
		// Splits on the two characters backslash and n, not on a real newline.
		text = s.split("\\\\n");
		maxWidth = 0;
		for(int i=0; i  < text.length; i++)
			maxWidth = Math.max(maxWidth, text[i].length());
	}
}
