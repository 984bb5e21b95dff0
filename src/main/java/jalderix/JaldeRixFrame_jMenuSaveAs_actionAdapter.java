/*
 * Hands each action event it receives, unchanged, to jMenuSaveAs_actionPerformed on the
 * JaldeRixFrame given at construction.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_jMenuSaveAs_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_jMenuSaveAs_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuSaveAs_actionPerformed(e);
    }
}
