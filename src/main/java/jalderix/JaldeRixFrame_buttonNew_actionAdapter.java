/*
 * Hands each action event it receives, unchanged, to buttonNew_actionPerformed on the
 * JaldeRixFrame given at construction.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_buttonNew_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_buttonNew_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.buttonNew_actionPerformed(e);
    }
}
