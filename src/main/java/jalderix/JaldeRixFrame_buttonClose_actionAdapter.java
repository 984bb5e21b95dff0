/*
 * Hands each action event it receives, unchanged, to buttonClose_actionPerformed on the
 * JaldeRixFrame given at construction.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_buttonClose_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_buttonClose_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.buttonClose_actionPerformed(e);
    }
}
