/*
 * Draws the ALU outline as a closed seven-point polygon, wider at the right than the left, with a
 * notch in the left side reaching one third across.
 */
package alridex.mips;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import jalderix.SSComponent;

/**
 * GUI part of the ALU component.
 * 
 */
public class AluComponent extends SSComponent {

	public void paint(Graphics g) {
		int w = getWidth()-1;
		int h = getHeight()-1;

		Polygon p = new Polygon();
		p.addPoint(0,0);
		p.addPoint(w,h*3/14);
		p.addPoint(w,h*11/14);
		p.addPoint(0,h);
		p.addPoint(0,h*8/14);
		p.addPoint(w*1/3,h*7/14);
		p.addPoint(0,h*6/14);

		g.setColor(Color.black);
		g.drawPolygon(p);
	}
}
