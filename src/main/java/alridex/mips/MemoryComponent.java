/*
 * Adds "New Code View" and "New Data View" items to the inherited popup menu, and each item opens
 * a frame over the capsule's IMemory part. Opened frames are tracked until their window closes,
 * and update() refreshes every tracked frame after the superclass update. getReader passes
 * straight through to the memory part.
 */
package alridex.mips;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import jalderix.PartCapsule;
import jalderix.SSComponent;

/**
 This component plugs into the memory and can display the program
code or the memory contents.
*/
public class MemoryComponent extends SSComponent {
    /**
     * Holds only CodeViewFrame or DataViewFrame instances, because update() casts each entry to
     * one of them.
     */
    private List openFrames = new LinkedList();

    public Reader getReader() {
	return ((IMemory) super.capsule.getPart()).getReader();
    }

    public void initialize(PartCapsule capsule) {
	super.initialize(capsule);

	// Add both options in the popup menu
	JMenuItem buttonCode = new JMenuItem("New Code View");
	JMenuItem buttonData = new JMenuItem("New Data View");
	buttonCode.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JFrame f = new CodeViewFrame(MemoryComponent.this,
						 (IMemory) MemoryComponent.this.capsule.getPart());
		    setupJFrame(f, 400);
		}
	    });

	buttonData.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JFrame f = new DataViewFrame(MemoryComponent.this,
						 (IMemory) MemoryComponent.this.capsule.getPart());
		    setupJFrame(f, 200);
		}
	    });

	menu.add(buttonCode);
	menu.add(buttonData);
    }


    public void paint(Graphics g) {
	g.drawRect(0, 0, getWidth()-1, getHeight()-1);
    }

    /**
     * Width depends on the view and height is fixed at 400; the closing listener removes the frame
     * so update() stops refreshing it.
     */
    private void setupJFrame(JFrame f, int width) {
	f.setSize(width, 400);
	openFrames.add(f);
	f.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    openFrames.remove(e.getWindow());
		}
	    });
	f.show();
    }

    public void update() {
	super.update();
	Iterator iter = openFrames.iterator();
	while (iter.hasNext()) {
	    JFrame f = (JFrame) iter.next();
	    // Any frame that is not a CodeViewFrame is cast to DataViewFrame, so only these two kinds
	    // may be added to openFrames.
	    if (f instanceof CodeViewFrame)
		((CodeViewFrame) f).update();
	    else
		((DataViewFrame) f).update();
	}
    }
}
