/*
 * Hands each action event it receives, unchanged, to buttonOpenFile_actionPerformed on the
 * JaldeRixFrame given at construction time.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_buttonOpenFile_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_buttonOpenFile_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.buttonOpenFile_actionPerformed(e);
    }
}
