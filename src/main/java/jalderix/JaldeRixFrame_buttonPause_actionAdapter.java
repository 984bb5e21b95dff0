/*
 * Hands each action event it receives, unchanged, to buttonPause_actionPerformed on the
 * JaldeRixFrame given at construction.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_buttonPause_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_buttonPause_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.buttonPause_actionPerformed(e);
    }
}
