/*
 * Hands each property change event it receives, unchanged, to verticalSplitPane_propertyChange on
 * the JaldeRixFrame given at construction time.
 */
package jalderix;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class JaldeRixFrame_verticalSplitPane_propertyChangeAdapter implements PropertyChangeListener {
    JaldeRixFrame adaptee;

    JaldeRixFrame_verticalSplitPane_propertyChangeAdapter(JaldeRixFrame adaptee) {
        this.adaptee = adaptee;
    }
    public void propertyChange(PropertyChangeEvent e) {
        adaptee.verticalSplitPane_propertyChange(e);
    }
}
