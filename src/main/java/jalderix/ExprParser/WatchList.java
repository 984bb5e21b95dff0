/*
 * Shows a table of user-typed expressions and their current values, one Watch per row plus a blank
 * trailing row for entering new ones. Edits reach the model's setValueAt, which parses and
 * evaluates the text at once, and update re-evaluates every watch against the simulator and
 * repaints. Boolean trees display true or false; other trees show their number, with a decimal,
 * hex and binary breakdown as the row tooltip.
 */
package jalderix.ExprParser;

import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import jalderix.JMultiLineToolTip;
import jalderix.Simulator;
import jalderix.Util;

public class WatchList extends JPanel implements ActionListener,
		MouseMotionListener {
	protected JPopupMenu menu;

	protected JMenuItem remove;
	
	protected PopupListener listener;

	protected WatchTableModel model = null;

	protected Simulator simulator = null;

	protected JTable table;

	public WatchList() {
		super(new GridLayout(1, 0));
		menu = new JPopupMenu();
		remove = new JMenuItem("Remove watch", KeyEvent.VK_R);
		model = new WatchTableModel();
		table = new JSSTable(model);
		menu.add(remove);
		remove.addActionListener(this);
		listener = new PopupListener(menu);
		table.addMouseListener(listener);
		table.addMouseMotionListener(this);

		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(remove)) {
			Point p = listener.getPoint();
			int row = table.rowAtPoint(p);
			// The row comes from the point the popup listener stored; removeRow ignores the blank
			// entry row.
			model.removeRow(row);

		}
	}

	public JToolTip createToolTip() {
		return new JMultiLineToolTip();
	}

	/**
	 * Stores the simulator for later edits and sets preferred widths of 100 and 50 for the two
	 * columns.
	 */
	public void initialize(Simulator sim) {
		simulator = sim;
		model.setSimulator(sim);

		TableColumn column = null;
		for (int i = 0; i < 2; i++) {
			column = table.getColumnModel().getColumn(i);
			switch (i) {
			case 0:
				column.setPreferredWidth(100);
				break;
			case 1:
				column.setPreferredWidth(50);
				break;
			}
		}

	}

	public void mouseDragged(MouseEvent e) {

	}

	/**
	 * The blank row and points outside any row have empty details and fall back to a generic
	 * label.
	 */
	public void mouseMoved(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		String str = model.getToolTip(row);
		if (str.length() == 0) {
			table.setToolTipText("Data Watches");
		} else {
			table.setToolTipText(str);
		}
	}

	/**
	 * A null argument keeps the stored simulator; unlike the breakpoint list, every watch is
	 * evaluated and the panel always repaints.
	 */
	public void update(Simulator sim) {
		if (sim != null) {
			simulator = sim;
			model.setSimulator(sim);
		}
		model.update(simulator);
		this.repaint();
	}

	class WatchTableModel extends AbstractTableModel {
		private Vector data;

		private String[] columnNames;

		private Simulator simulator = null;

		WatchTableModel() {
			super();
			data = new Vector();
			columnNames = new String[] { "Expression", "Result" };
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public int getRowCount() {
			return data.size() + 1;
		}

		public String getToolTip(int row) {
			if ((row >= 0) && (row < data.size())) {
				Watch w = (Watch) data.get(row);
				return w.details;
			} else {
				return "";
			}
		}

		public Object getValueAt(int row, int col) {
			if (row < data.size()) {
				Watch w = (Watch) data.get(row);
				switch (col) {
				case 0:
					return w.expression;
				case 1:
					return w.result;
				}
			} else if (row == data.size()) {
				return "";
			}
			return null;
		}

		public boolean isCellEditable(int row, int col) {
			if (col == 0) {
				return true;
			} else {
				return false;
			}
		}

		public void removeRow(int row) {
			if (row < data.size()) {
				data.remove(row);
				fireTableRowsDeleted(row, row);
			}
		}

		public void setSimulator(Simulator sim) {
			this.simulator = sim;
		}

		/**
		 * Typing into a stored row replaces its expression and re-evaluates it; non-empty text in
		 * the blank row appends a Watch, so with two watches, text in row 2 becomes watch 2 and
		 * row 3 is the new blank row.
		 */
		public void setValueAt(Object value, int row, int col) {
			Watch w = null;
			if (row < data.size()) {
				w = (Watch) data.get(row);
				w.setExpression((String) value, simulator);
				w.update(simulator);
				repaint();
			} else if (row == data.size()) {
				if (((String) value).length() > 0) {
					w = new Watch();
					w.setExpression((String) value, simulator);
					w.update(simulator);
					data.add(w);
					fireTableRowsInserted(row + 1, row + 1);
				}
			}
			fireTableCellUpdated(row, col);
		}

		/**
		 * Evaluation errors are recorded in each Watch rather than thrown, so one failing watch
		 * does not stop the rest.
		 */
		public void update(Simulator sim) {
			for (int i = 0; i < data.size(); i++) {
				Watch w = (Watch) data.get(i);
				w.update(sim);
			}
		}
	}

	class Watch {
		public String expression = "";

		public String result = "";

		public String details = "";

		Expr exprTree = null;

		public Watch() {
		}

		/**
		 * Any successfully parsed tree is kept, boolean or not; exprTree is cleared first so a
		 * failed re-edit drops the old tree.
		 */
		public boolean setExpression(String expression, Simulator sim) {
			StringReader sr = new StringReader(expression);
			ExpressionLexer lex = new ExpressionLexer(sr);
			ExpressionParser parse = new ExpressionParser(lex);

			this.expression = expression;
			exprTree = null;
			try {
				if (parse.parse()) {
					exprTree = parse.exprTree;
					details = "Parsing was successful";
					return true;
				} else {
					details = "Unknown parse error at column " + parse.getColumn();
					System.out.println(details);
				}
			} catch (ParserException ex) {
				// When a space follows the parser's reported column, the text from that column up
				// to the space is appended to the message.
				int start = parse.getColumn();
				int stop = expression.indexOf(' ', start);
				String info = "";
				if (stop >= 0) {
					info = " (" + expression.substring(start, stop) + ")";
				}
				details = ex.getMessage() + info;
				System.out.println(details);
			}
			return false;
		}

		public boolean update(Simulator sim) {
			if (exprTree == null) {
				result = "Can't evaluate expression";
				return false;
			}
			try {
				int res = exprTree.eval(sim);
				if (exprTree instanceof BooleanExpr) {
					result = (res == 1) ? "true" : "false";
					details = "(" + expression + ") = " + result;
				} else {
					result = "" + res;
					// Rounds log2 of the value to a bit count, then adds 4 and clears the low two
					// bits to reach whole hex digits: 10 gives 3, then 4 bits and one hex digit;
					// 255 gives 8, then 12 bits and three digits; for 0, negative infinity casts
					// to Integer.MIN_VALUE and the mask leaves 4.
					int width = (int)(0.5+Math.log(res)/Math.log(2));
					width = (width+4) & 0xfffc;  //round of to full hex
					// Math.log of a negative is NaN, which casts to 0 and would give only 4 bits,
					// so negatives use the full 32-bit pattern.
					if (res < 0)
						width = 32; // the whole 32-bit pattern
					String hex = Util.formatHex(res, width / 4);
					String bin = Util.formatBinary(res, width);
					details = expression + " = \n";
					details += "dec: " + res + "\n";
					details += "hex: " + hex + "\n";
					details += "bin: " + bin;
				}
				return true;
			} catch (Exception ex) {
				// The exception message becomes the tooltip; toString covers exceptions without a
				// message.
				result = "Can't evaluate expression";
				details = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
				return false;
			}
		}
	}

}
