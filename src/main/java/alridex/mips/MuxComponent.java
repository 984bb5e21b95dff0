/*
 * Draws a multiplexer as a trapezoid for a part capsule. Input tick marks come from the part's
 * port list, and when the part is a MuxPart with a selection, a red line runs from the selected
 * input to the output. initialize derives port names from the SoftPart's in() and out() strings,
 * and paint uses that list to space the ticks.
 */
package alridex.mips;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;

import jalderix.Part;
import jalderix.PartCapsule;
import jalderix.SSComponent;
import jalderix.SoftPart;

public class MuxComponent extends SSComponent {
    /**
     * Output port names with their ":width" suffixes removed.
     */
    protected String out;
    
    public MuxComponent () {
        super();
        out = null;
    }

    /**
     * Input port names taken from in(), e.g. "a:1, b:32" gives {"a", "b"}.
     */
    protected String[]  ports = null;
    
    public void initialize(PartCapsule capsule) {
        super.initialize(capsule);
        Part p = capsule.getPart();
        if ( p instanceof SoftPart ) {
            String in = ((SoftPart)p).in();
            // Split by ":[0-9]+,\s*"
            ports = in.split("\\:[0-9]+\\,\\s*");
            ports[ports.length-1] = ports[ports.length-1].replaceAll("\\:[0-9]*\\s*", "");

            out = ((SoftPart)p).out();
            out = out.replaceAll("\\:[0-9]*\\s*", "");
        }
        else
            ports = null;
    }
    
    public void paint(Graphics g) {
        int w = getWidth() - 3;
        int h = getHeight() - 1;
        
        Part p = capsule.getPart();
        if ( p instanceof MuxPart ) {
            // The selection line starts at the tick selection+1; with h = 60 and three ports,
            // selection 0 starts at y = 20.
            int selection = ((MuxPart)p).getSelection();
            if ( selection != -1 ) {
                g.setColor(Color.RED);
                int y = h * (selection+1) / ports.length;
                g.drawLine(4, y, w-2, (h/2));
            }
        }
        
        // Draw mux
        Polygon shape = new Polygon();
        // The left edge spans the full height and the right edge spans h/4 to 3h/4, which forms
        // the trapezoid.
        shape.addPoint(2, 0);
        shape.addPoint(w, h*1/4);
        shape.addPoint(w, h*3/4);
        shape.addPoint(2, h);
        g.setColor(Color.black);
        g.drawPolygon(shape);
        
        Font f = new Font("Monospaced", Font.PLAIN, 12);
        g.setFont(f);
        // Draw ports
        for ( int i = 1; i < ports.length; i++ ) {
            // Ticks are drawn only for i from 1 upward, so entry 0 of ports gets no tick. With
            // three ports and h = 60, ticks fall at y = 20 and 40.
            int y = i * h / ports.length;
            g.drawLine(0, y, 4, y);
        }
        
        // Draw out port
        g.drawLine(w-2, h/2, w+2, h/2);
    }

    /**
     * Refreshes the tooltip from the capsule before repainting, so both reflect the current part
     * state.
     */
    public void update() {
        setToolTipText(capsule.getToolTip());
        repaint();
    }
}
