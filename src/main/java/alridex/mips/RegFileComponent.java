package alridex.mips;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

import jalderix.PartCapsule;
import jalderix.SSComponent;

/**
 * View component for the register file of MIPS.
 * 
 * Rendering happens in paint(). The font size is adjusted to fit as many
 * characters as possible, given the dimensions of the component.
 * 
 */
public class RegFileComponent extends SSComponent {
	// Selects if registers 0-15 or 16-31 are shown.
	private JRadioButtonMenuItem item015, item1631, itemRecent;

	private JRadioButtonMenuItem itemNumber, itemName; // how to show names
	private JRadioButtonMenuItem itemDec, itemHex, itemChar; // how to show
	// values
	private int[] recent = new int[IRegFile.NUM_REGS];
	private boolean supportsRecentlyUsed;

	/**
	 * Constructs a new RegFileComponent.
	 */
	public RegFileComponent() {
		// Every register starts at level 2, so none is drawn red before the part supplies its own
		// counts; RegFilePart uses the same start level.
		for(int i=0; i < recent.length; i++)
			recent[i]=2;
	}
	/**
	 * Returns a String that represents the register with number <code>reg</code>
	 * and its value taken from <code>values</code>. The register is dispayed
	 * either as numeric value or as character entry.
	 */
	private String getRegisterString(int reg, int[] values) {
		String s = "$";
		if (itemNumber.isSelected())
			s += Integer.toString(reg);
		else
			s += RegisterNames.getRegisterName(reg);
		s += " = ";
		if (itemDec.isSelected())
			s += Integer.toString(values[reg]);
		else if (itemHex.isSelected())
			s += Integer.toHexString(values[reg]);
		else if (values[reg] < 0
				|| values[reg] >= 256) { // not ascii
			s += "(not ASCII)";
		} else if (Character.isISOControl((char) values[reg]))
			s += "(control char)";
		else
			s += "'" + (char) values[reg] + "'";
		return s;
	}
	/**
	 * Initializes the RegFileComponent. Creates the menu items and adds
	 * listeners to them that repaint the component.
	 */
	@Override
	public void initialize(PartCapsule part) {
		super.initialize(part);
		ActionListener repainter = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		};
		// The part must implement IRegFile, otherwise this cast throws ClassCastException.
		supportsRecentlyUsed = ((IRegFile)part.getPart()).supportsRecentlyUsed();
		JMenu subMenu = new JMenu("View");
		ButtonGroup regSelect = new ButtonGroup();
		item015 = new JRadioButtonMenuItem("Registers 0-15", true);
		item015.addActionListener(repainter);
		subMenu.add(item015);
		regSelect.add(item015);
		item1631 = new JRadioButtonMenuItem("Registers 16-31", false);
		item1631.addActionListener(repainter);
		subMenu.add(item1631);
		regSelect.add(item1631);		
		itemRecent = new JRadioButtonMenuItem("Recently used", false);
		itemRecent.addActionListener(repainter);
		// The item is always created and grouped so paint() can query it; it is only shown when
		// the part tracks recent use.
		if (supportsRecentlyUsed)
			subMenu.add(itemRecent);
		regSelect.add(itemRecent);		
		subMenu.addSeparator();
		ButtonGroup regNames = new ButtonGroup();
		itemNumber = new JRadioButtonMenuItem("Register numbers", true);
		itemNumber.addActionListener(repainter);
		subMenu.add(itemNumber);
		regNames.add(itemNumber);
		itemName = new JRadioButtonMenuItem("Register names", false);
		itemName.addActionListener(repainter);
		subMenu.add(itemName);
		regNames.add(itemName);
		subMenu.addSeparator();
		ButtonGroup regFormat = new ButtonGroup();
		itemDec = new JRadioButtonMenuItem("Decimal", true);
		itemDec.addActionListener(repainter);
		subMenu.add(itemDec);
		regFormat.add(itemDec);
		itemHex = new JRadioButtonMenuItem("Hex", false);
		itemHex.addActionListener(repainter);
		subMenu.add(itemHex);
		regFormat.add(itemHex);
		itemChar = new JRadioButtonMenuItem("Char", false);
		itemChar.addActionListener(repainter);
		subMenu.add(itemChar);
		regFormat.add(itemChar);
		menu.add(subMenu);
	}
	/**
	 * Renders the content of the RegFileComponent.
	 * 
	 */
	public void paint(Graphics g) {
		int[] values = ((IRegFile)capsule.getPart()).getRegisterValues();
		if (supportsRecentlyUsed)
			recent = ((IRegFile)capsule.getPart()).getRecentlyUsed();
		setToolTipText(capsule.getToolTip());
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		// The recently used view lists up to 9 lines; the range views always show 16 registers.
		int numLines = itemRecent.isSelected() ? 9 : 16;
		int maxWidth = itemHex.isSelected() ? 14 : 17;
		// Font fits both the line count and the widest entry. Example: 200x150 pixels, 16 lines,
		// width 17: min(196/16-2, 146*2/17-2) = 10.25, giving size 9.
		int fontSize = (int) Math.min((getHeight() - 4f) / numLines - 2f,
				(getWidth() - 4f) * 2f / maxWidth - 2f) - 1;
		Font f = new Font("Monospaced", Font.PLAIN, fontSize);
		g.setFont(f);
		if(itemRecent.isSelected()) {
			int line =0;
			g.setColor(Color.RED);
			// Only registers at levels 0 to 3 are listed; older ones are left out.
			for(int i=0; i < 4; i++) { // 4 levels (0,1,2,3) with zero being most recent
				for(int j=0; j < IRegFile.NUM_REGS; j++) { // 32 registers
					if(recent[j]==i) {
						g.drawString(getRegisterString(j, values), 4, (1 + line++) * (fontSize + 2));	
					}
				}
				// Only level 0 is drawn red; later levels are black.
				g.setColor(Color.BLACK);
			}
		} else {
			int add  = item015.isSelected() ? 0 : 16;
			for (int i = 0; i < 16; i++) {
				// Registers used in the last update are drawn red, and the colour is restored
				// afterwards.
				if(recent[i+add]==0)
					g.setColor(Color.RED);
				g.drawString(getRegisterString(i+add, values), 4, (i + 1) * (fontSize + 2));
				if(recent[i+add]==0)
					g.setColor(Color.BLACK);
			}
		}
	}
	/**
	 * Marks the component as needed to be repainted on the next occasion.
	 */
	public void update() {
		super.update();
		repaint();
	}
}
