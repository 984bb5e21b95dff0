/*
 * Shows a table of breakpoint conditions typed by the user, each parsed into an expression tree
 * whose root must be a BooleanExpr. The panel owns a table model of Watch entries plus one blank
 * trailing row for typing new ones, and edits reach the model's setValueAt, which parses and
 * evaluates at once. Callers hand over the simulator through initialize, then call update each
 * step to re-evaluate the conditions and learn whether one holds. A popup item removes the row
 * under the stored click point, and mouse movement sets the table tooltip to that row's details.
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

public class BreakPointList extends JPanel implements ActionListener,
		MouseMotionListener {
	protected JPopupMenu menu;

	protected JMenuItem remove;
	
	protected PopupListener listener;

	protected BreakPointTableModel model = null;

	protected Simulator simulator = null;

	protected JTable table;

	public BreakPointList() {
		super(new GridLayout(1, 0));
		menu = new JPopupMenu();
		// The popup's single item; actionPerformed maps it back to a row through the point the
		// popup listener stored.
		remove = new JMenuItem("Remove watch", KeyEvent.VK_R);
		model = new BreakPointTableModel();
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
			model.removeRow(row);

		}
	}

	public JToolTip createToolTip() {
		return new JMultiLineToolTip();
	}

	/**
	 * Stores the simulator used for later edits and evaluations, and sets preferred widths of 100
	 * and 50 for the expression and result columns.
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

	public void mouseMoved(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		String str = model.getToolTip(row);
		// The blank row and points outside any row (rowAtPoint gives -1) have empty details, so a
		// generic label is shown.
		if (str.length() == 0) {
			table.setToolTipText("Breakpoints");
		} else {
			table.setToolTipText(str);
		}
	}

	/**
	 * A null argument keeps the simulator already stored. Returns true when some breakpoint
	 * condition evaluates to true, and repaints only in that case.
	 */
	public boolean update(Simulator sim) {
		boolean ret = false;
		if (sim != null) {
			simulator = sim;
			model.setSimulator(sim);
		}
		ret = model.update(simulator);
		if (ret) {
			this.repaint();
		}
		return ret;
	}

	/**
	 * Rows 0 to data.size()-1 map to Watch entries; row data.size() is the blank row for typing a
	 * new condition.
	 */
	class BreakPointTableModel extends AbstractTableModel {
		private Vector data;
		private String[] columnNames;
		private Simulator simulator = null;

		BreakPointTableModel() {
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
		 * Editing a stored row re-parses and re-evaluates it in place; typing into the blank row
		 * appends a new Watch, but empty text adds nothing. With two watches, row 2 is blank: text
		 * there becomes watch 2 and row 3 is the new blank row.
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
		 * Evaluates watches in order and returns at the first whose result is true, so later
		 * conditions are not re-evaluated in that pass.
		 */
		public boolean update(Simulator sim) {
			for (int i = 0; i < data.size(); i++) {
				Watch w = (Watch) data.get(i);
				if (w.update(sim)) {
					// returns true if breakpoint condition is true
					if ((w.result != null) && (w.result.compareTo("true") == 0)) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * One breakpoint: the typed text, the result shown in column 1, the tooltip details, and the
	 * parsed tree, null when parsing failed or the root is not a condition.
	 */
	class Watch {
		public String expression = "";

		public String result = "";

		public String details = "";

		Expr exprTree = null;

		public Watch() {
		}

		/**
		 * Uses a fresh lexer and parser and clears exprTree first, so a failed edit leaves no old
		 * tree behind; returns true only for a BooleanExpr root.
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
					if (exprTree instanceof BooleanExpr) {
						details = "Parsing was successful";
						return true;
					} else {
						details = "Expression can't be evaluated to true or false";
						exprTree = null;
						return false;
					}
				} else {
					details = "Unknown parse error at column " + parse.getColumn();
					System.out.println(details);
				}
			} catch (ParserException ex) {
				// On a parser exception, quotes the text from the parser's current column up to
				// the next space; if no space follows, only the message is kept.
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

		/**
		 * Returns false when there is no tree or evaluation throws, for example a port read with
		 * no simulator loaded; the result column then shows the error text and the tooltip the
		 * exception message.
		 */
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
					int width = (int)(0.5+Math.log(res)/Math.log(2));
					width = (width+4) & 0xfffc;  //round of to full hex
					String hex = Util.formatHex(res, width / 4);
					String bin = Util.formatBinary(res, width);
					details = expression + " = \n";
					details += "dec: " + res + "\n";
					details += "hex: " + hex + "\n";
					details += "bin: " + bin;
				}
				return true;
			} catch (Exception ex) {
				result = "Can't evaluate expression";
				details = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
				return false;
			}
		}
	}

}
