/*
 * Shows a window that lists 50 consecutive 32-bit memory words, starting at a hex address the user
 * types. Each row is a zero-padded hex address followed by the word, shown as hex, decimal, four
 * characters or a float. Typing in the address field sets the shared start address and repaints
 * the list. The list model reads memory each time a row is rendered, so update() only has to
 * repaint to show changed contents. A right-click popup of radio items picks the format, and the
 * model checks which item is selected for every row it renders.
 */
package alridex.mips;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class DataViewFrame extends JFrame{

    BorderLayout borderLayout1 = new BorderLayout();
    JList jList1 = new JList();
    JPanel jPanel1 = new JPanel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    JTextField jTextField1 = new JTextField();
    JPopupMenu jPopupMenu1 = new JPopupMenu();
    private JRadioButtonMenuItem itemDec, itemHex, itemChar, itemFloat;

    /**
     * First address shown in the list, shared with the model; entries typed by the user are
     * aligned down to a multiple of 4.
     */
    private long address = 0x00000000;
    private MemoryComponent memoryComponent;
    private IMemory memory;

    public DataViewFrame(MemoryComponent memComponent, IMemory mem) {
	try {
	    jbInit();
	}
	catch(Exception ex) {
	    ex.printStackTrace();
	}

	memoryComponent = memComponent;
	memory = mem;
	jList1.setFixedCellHeight(15);
	// The model is attached only after memory is assigned, so no row is rendered from it before
	// then.
	jList1.setModel(listModel);

    }

    void jbInit() throws Exception {
	getContentPane().setLayout(borderLayout1);
	jLabel1.setText("Address: ");
	jPanel1.setLayout(borderLayout2);
	Font f = jList1.getFont();
	jList1.setFont(new Font("Monospaced", Font.PLAIN, f.getSize()));
	getContentPane().add(new JScrollPane(jList1), BorderLayout.CENTER);
	getContentPane().add(jPanel1, BorderLayout.NORTH);
	jPanel1.add(jLabel1, BorderLayout.WEST);
	jPanel1.add(jTextField1, BorderLayout.CENTER);

	jTextField1.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
		    try {
			// Strips an optional leading "0x" after any whitespace, so " 0x1000" and "1000" parse
			// alike.
			String s = jTextField1.getText().replaceFirst("^\\s*0x",
								      "");
			// Clearing the low two bits aligns the address to a word, e.g. 0x1007 becomes 0x1004;
			// bad hex throws, which leaves the address unchanged.
			address = Long.parseLong(s, 16) & ~3;
			jList1.repaint();
		    } catch (NumberFormatException exception) {
			// ignore bad input
		    }
		}
	    });

	// Repaint whenever data format changes
	ActionListener repainter = new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    jList1.repaint();
		}
	    };

	// Group for the data display format
	ButtonGroup regFormat = new ButtonGroup();

	itemDec = new JRadioButtonMenuItem("Decimal", true);
	itemDec.addActionListener(repainter);
	jPopupMenu1.add(itemDec);
	regFormat.add(itemDec);

	itemHex = new JRadioButtonMenuItem("Hex", false);
	itemHex.addActionListener(repainter);
	jPopupMenu1.add(itemHex);
	regFormat.add(itemHex);

	itemChar = new JRadioButtonMenuItem("Char", false);
	itemChar.addActionListener(repainter);
	jPopupMenu1.add(itemChar);
	regFormat.add(itemChar);

	itemFloat = new JRadioButtonMenuItem("Float", false);
	itemFloat.addActionListener(repainter);
	jPopupMenu1.add(itemFloat);
	regFormat.add(itemFloat);

	// Selecting Hex inside the group deselects Decimal, so Hex is the starting format.
	itemHex.setSelected(true); // default to hex

	// One listener is added to both the frame and the list, so the popup opens over either.
	MouseListener popupListener = new PopupListener(jPopupMenu1);
	addMouseListener(popupListener);
	jList1.addMouseListener(popupListener);
    }

    public void update() {
	jList1.repaint();
    }

    private ListModel listModel = new MemoryListModel();

    /**
     * Holds no data; every row is computed from the current address, memory and format when it is
     * requested.
     */
    private class MemoryListModel implements ListModel {

	Collection listeners = new LinkedList();
        public void addListDataListener(ListDataListener l) {
	    listeners.add(l);
	}
        public Object getElementAt(int index) {

	    // Row index maps to address + 4 * index; with base 0x1000, row 3 becomes "0x0000100c: ".
	    String addr = Long.toString(address + index*4, 16);
	    while (addr.length() < 8)
		addr = "0" + addr;
	    addr = "0x" + addr + ": ";

	    int i = memory.getMemoryContent(address + index*4);
	    String content;
	    if (itemHex.isSelected()) {
		// Widening to long and masking off the sign extension prints the word as unsigned, e.g. -1
		// gives ffffffff.
		long l = i;
		l &= 0xffffffffL;
		content = Long.toString(l, 16);
		while (content.length() < 8)
		    content = "0" + content;
	    }
	    else if (itemDec.isSelected())
		content = Integer.toString(i);
	    else if (itemChar.isSelected()) {
		// Shows the bytes from most to least significant, each cast to a char.
		content = "'" + ((char) ((i >> 24) &0xff)) + "' " + "'" +
		    ((char) ((i >> 16) &0xff)) + "' " + "'" +
		    ((char) ((i >> 8)  &0xff)) + "' " + "'" +
		    ((char) (i & 0xff)) + "'";
	    }
	    else {
		// Reads the raw 32 bits as an IEEE 754 single-precision value.
		float f = Float.intBitsToFloat(i);
		content = Float.toString(f);
	    }
	    return addr + content;
	}
        /**
         * The row count is fixed at 50, whatever the address.
         */
        public int getSize() { return 50; }
        public void removeListDataListener(ListDataListener l) {
	    listeners.remove(l);
	}
    }

    class PopupListener extends MouseAdapter {
        JPopupMenu popup;

        PopupListener(JPopupMenu popupMenu) {
            popup = popupMenu;
        }

        /**
         * Both press and release are checked, because which of the two is the popup trigger
         * depends on the platform.
         */
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(),
                           e.getX(), e.getY());
            }
        }

        public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
        }
    }
}
