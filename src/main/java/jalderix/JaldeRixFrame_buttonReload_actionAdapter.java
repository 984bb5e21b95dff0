/*
 * Hands each action event it receives, unchanged, to buttonReload_actionPerformed on the
 * JaldeRixFrame given at construction.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_buttonReload_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_buttonReload_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.buttonReload_actionPerformed(e);
    }
}
