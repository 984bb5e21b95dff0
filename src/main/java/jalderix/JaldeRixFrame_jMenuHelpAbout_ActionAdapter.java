/*
 * Hands each action event it receives, unchanged, to jMenuHelpAbout_actionPerformed on the
 * JaldeRixFrame given at construction time.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_jMenuHelpAbout_ActionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_jMenuHelpAbout_ActionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuHelpAbout_actionPerformed(e);
    }
}
