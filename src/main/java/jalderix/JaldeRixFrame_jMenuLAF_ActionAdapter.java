/*
 * Hands each action event it receives, unchanged, to jMenuLAF_actionPerformed on the JaldeRixFrame
 * given at construction.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_jMenuLAF_ActionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_jMenuLAF_ActionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuLAF_actionPerformed(e);
    }
}
