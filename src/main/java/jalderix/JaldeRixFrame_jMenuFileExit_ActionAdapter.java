/*
 * Hands each action event it receives, unchanged, to jMenuFileExit_actionPerformed on the
 * JaldeRixFrame given at construction time.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_jMenuFileExit_ActionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_jMenuFileExit_ActionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuFileExit_actionPerformed(e);
    }
}
