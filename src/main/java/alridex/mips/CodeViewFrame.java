package alridex.mips;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;

/**
 * Shows the assembly code and scrolls to the line of the current
 * instruction.
 *
 */
public class CodeViewFrame extends JFrame {

  /** Memory where instructions are stored */
  private IMemory memory;

  /** MemoryComponent in which instructions are being viewed */
  private MemoryComponent memoryComponent;
  
  /** Contains lines of code in strings */
  private DefaultListModel listModel;

  /** Used to search through the list model for line addresses ffffffffaddress: */
  private static final Pattern hexPattern = Pattern.compile("\\Affffffff(\\p{XDigit}{8}):");

  /**
   * The whole listing is read into memory once; an IOException ends construction with a
   * RuntimeException.
   */
  public CodeViewFrame(MemoryComponent memComponent, IMemory mem) {
    super();
    this.memoryComponent = memComponent;
    memory = mem;

    listModel = new DefaultListModel();

    // load the code from the file, so we can search through it.
    BufferedReader reader = new BufferedReader(memoryComponent.getReader());
    try {
      String line = reader.readLine();
      while (line != null) {
        listModel.addElement(line);
        line = reader.readLine();
      }
    } catch (IOException e) { throw new RuntimeException("Could not read source code", e); }
    jbInit();
    jList1.setModel(listModel);
  }

  /**
   * Search between start and end on listModel to find instructionAddress.
   * @return the line number of instructionAddress, or -1 if it isn't there.
   */
  private int binarySearch(int start, int end, long instructionAddress) {
    // Relies on address lines appearing in ascending order. Lines without an address are skipped.
    if (end < start) return -1;

    // Midpoint, e.g. start 0 and end 9 give 4. The scan below moves forward to the first line that
    // holds an address.
    int pos = (end - start) / 2 + start;
    // search for a line holding an address
    for ( ; pos <= end; pos++) {
      String line = (String)listModel.get(pos);
      Matcher m = hexPattern.matcher(line);
      if (m.find()) {
        // we found the address in the file, see if we need to go up or down from here..
        long found = Long.parseLong(m.group(1), 16);
        // A smaller target discards everything from the midpoint on, not only from pos.
        if (instructionAddress < found)
          return binarySearch(start, (end - start) / 2 + start - 1, instructionAddress);
        else if (instructionAddress > found)
          return binarySearch(pos + 1, end, instructionAddress);
        else // instructionAddress == found
          return pos;
      }
    }
    // no address in the second half, search in the first half only.
    return binarySearch(start, (end - start) / 2 + start - 1, instructionAddress);
  }

  private BorderLayout borderLayout1 = new BorderLayout();
  private JList jList1;
  private JViewport jViewport1 = new JViewport();

  private void jbInit() {
    getContentPane().setLayout(borderLayout1);
    jList1 = new JList();
    Font f = jList1.getFont();
    jList1.setFont(new Font("Monospaced", Font.PLAIN, f.getSize()));
    jList1.setDoubleBuffered(true);
    jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    getContentPane().add(new JScrollPane(jList1), BorderLayout.CENTER);
  }

  public void paint(Graphics g) {
    super.paint(g);
  }

  public void update() {
    long addr = memory.getInstructionAddress();
    // An empty listing passes end -1 and returns -1 at once.
    int line = binarySearch(0, listModel.size() - 1, addr);
    if (line != -1) {
      // The model is set again because the else branch may have replaced it with a one-line
      // message.
      jList1.setModel(listModel);
      jList1.setSelectedIndex(line);
      jList1.ensureIndexIsVisible(line);
    } else {
      DefaultListModel model = new DefaultListModel();
      // -1 from getInstructionAddress is shown as having no address at all.
      if (addr == -1)
        model.addElement("Not at a valid code address.");
      else
        model.addElement("0x"+Long.toHexString(memory.getInstructionAddress())+" - not a valid code address.");
      jList1.setModel(model);
    }
  }
}
