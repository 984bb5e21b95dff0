/*
 * Hands each key-typed event it receives, unchanged, to sourceCodeJEditorPane_keyTyped on the
 * JaldeRixFrame given at construction.
 */
package jalderix;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JaldeRixFrame_sourceCodeJEditorPane_keyAdapter extends KeyAdapter {
    JaldeRixFrame adaptee;

    JaldeRixFrame_sourceCodeJEditorPane_keyAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void keyTyped(KeyEvent e) {
        adaptee.sourceCodeJEditorPane_keyTyped(e);
    }
}
