package jalderix;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

import jalderix.ExprParser.PopupListener;

/**
 * Draws one part in the Design tab. Subclasses paint it and may add items
 * to the popup menu.
 */
public class SSComponent extends JComponent {
    protected PartCapsule capsule;
    protected JPopupMenu menu = new JPopupMenu();

    public void initialize(PartCapsule capsule) {
        this.capsule = capsule;
        addMouseListener(new PopupListener(menu));
    }

    // Called when the simulator is ready: shows the new values.
    public void update() {
        setToolTipText(capsule.getToolTip());
        repaint();
    }

    // A part without a drawing of its own is a filled bar.
    public void paint(Graphics g) {
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public JToolTip createToolTip() {
        return new JMultiLineToolTip();
    }
}
