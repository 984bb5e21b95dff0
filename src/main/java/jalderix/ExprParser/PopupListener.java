package jalderix.ExprParser;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows a popup menu on the popup trigger, when the menu has items, and remembers where.
 */
public class PopupListener extends MouseAdapter {
	protected JPopupMenu menu;

	protected Point point = null;

	public PopupListener(JPopupMenu menu) {
		this.menu = menu;
	}

	/**
	 * Where the menu was last shown, in the coordinates of the component clicked.
	 */
	public Point getPoint() {
		return point;
	}

	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	// Checked on both press and release because platforms differ on which one is the trigger.
	private void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger() && menu.getComponentCount() > 0) {
			point = e.getPoint();
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
