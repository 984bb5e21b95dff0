/*
 * JTable that supplies a JMultiLineToolTip, which the watch lists fill with newline-separated
 * details text.
 */
package jalderix.ExprParser;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.TableModel;

import jalderix.JMultiLineToolTip;

public class JSSTable extends JTable {

	public JSSTable(TableModel model) {
		super(model);
	}
	
	public JToolTip createToolTip() {
        return new JMultiLineToolTip();
    }

}
