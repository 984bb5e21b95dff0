/*
 * Hands each action event it receives, unchanged, to buttonSaveFile_actionPerformed on the
 * JaldeRixFrame given at construction time.
 */
package jalderix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JaldeRixFrame_buttonSaveFile_actionAdapter implements ActionListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_buttonSaveFile_actionAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.buttonSaveFile_actionPerformed(e);
    }
}
