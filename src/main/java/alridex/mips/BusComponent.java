/*
 * Draws a bus as a single line whose direction comes from the orientation property, which
 * setProperties reads and paint uses. Without that property the line is horizontal, across the
 * vertical middle.
 */
package alridex.mips;

import java.awt.Graphics;
import java.util.Properties;
import java.util.regex.Pattern;

import jalderix.InvalidPropertiesException;
import jalderix.PropertyAcceptor;
import jalderix.SSComponent;

public class BusComponent extends SSComponent implements PropertyAcceptor {

	private int orientation = HORIZONTAL;

	/**
	 * matches() must cover the whole value, so "diagonal left up" and "diagonal-left-up" both fit.
	 * These are case-sensitive, unlike horizontal and vertical.
	 */
	private final static Pattern LEFT_UP = Pattern.compile("^diagonal.*left.*up");
	private final static Pattern LEFT_DOWN = Pattern.compile("^diagonal.*left.*down");

	private final static int HORIZONTAL = 1;
	private final static int VERTICAL = 2;
	private final static int DIAGONAL_LEFTDOWN = 3;
	private final static int DIAGONAL_LEFTUP = 4;
	
	private final static String PROP_ORIENTATION = "orientation";
	
	public void paint(Graphics g) {
		if (orientation == HORIZONTAL)
			g.drawLine(0, getHeight()/2, getWidth()-1, getHeight()/2);
		else if (orientation == VERTICAL)
			g.drawLine(getWidth()/2, 0, getWidth()/2, getHeight()-1);
		else if (orientation == DIAGONAL_LEFTUP) {
			g.drawLine(0, 0, getWidth()-1, getHeight()-1);
		} else {
			g.drawLine(0, getHeight()-1, getWidth()-1, 0);
		}
	}

	public void setProperties(Properties props) throws InvalidPropertiesException {
		String orient = props.getProperty(PROP_ORIENTATION);
		// Removing each recognised key lets any leftover key be reported as invalid at the end.
		props.remove(PROP_ORIENTATION);
		if (orient != null) {
			if (orient.equalsIgnoreCase("horizontal"))
				orientation = HORIZONTAL;
			else if (orient.equalsIgnoreCase("vertical"))
				orientation = VERTICAL;
			else if (LEFT_DOWN.matcher(orient).matches())
				orientation = DIAGONAL_LEFTDOWN;
			else if (LEFT_UP.matcher(orient).matches())
				orientation = DIAGONAL_LEFTUP;
			else
				throw new InvalidPropertiesException("Property orientation has invalid value");
		}
		
		if (props.size() > 0)
			throw new InvalidPropertiesException("Invalid properties given to BusComponent");
	}
	
}
