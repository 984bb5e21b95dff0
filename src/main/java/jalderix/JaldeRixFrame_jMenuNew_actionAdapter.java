/*
 * Hands each action event it receives, unchanged, to jMenuNew_actionPerformed on the JaldeRixFrame
 * given at construction.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_jMenuNew_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_jMenuNew_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuNew_actionPerformed(e);
    }
}
