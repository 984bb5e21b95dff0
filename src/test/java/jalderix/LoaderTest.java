/*
 * Checks that Loader builds a working simulator from XML. The tests cover parts wired by input
 * elements, components placed on the given panel, stepping, rewinding within UndoLevel, reset, and
 * the error for wiring to an unknown port. load wraps part XML in a SoftSim design with UndoLevel
 * 2. value reads a port's current value as an int through the part capsule. PARTS is also reused
 * by BreakPointRunTest.
 */
package jalderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JPanel;

import org.junit.Test;

public class LoaderTest {
    /**
     * The asserted values show alu.out = acc + 3, so acc grows by 3 per step. delay copies acc one
     * step late, and only add and alu carry components.
     */
    static final String PARTS =
          "<part name='acc' class='alridex.mips.RegisterPart'><property bitwidth='32' init='0'/>"
        + " <input port='in' from='alu.out'/></part>"
        + "<part name='delay' class='alridex.mips.RegisterPart'><property bitwidth='32'/>"
        + " <input port='in' from='acc.out'/></part>"
        + "<part name='add' class='alridex.mips.ConstantPart'><property value='1' bitwidth='4'/>"
        + " <component class='alridex.mips.ConstantComponent' x='0' y='0' width='40' height='20'>"
        + " <property value='1'/></component></part>"
        + "<part name='three' class='alridex.mips.ConstantPart'><property value='3' bitwidth='32'/></part>"
        + "<part name='alu' class='alridex.mips.AluPart'>"
        + " <input port='op' from='add.out'/><input port='A' from='acc.out'/><input port='B' from='three.out'/>"
        + " <component class='alridex.mips.AluComponent' x='50' y='10' width='40' height='70'/></part>";

    static Simulator load(String parts, JPanel panel) throws Exception {
        File file = File.createTempFile("design", ".xml");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write("<design><simulator class='jalderix.SoftSim'><property UndoLevel='2'/></simulator>"
                + parts + "</design>");
        out.close();
        return new Loader(file, panel).load();
    }

    static int value(Simulator sim, String part, String port) {
        return ((Integer)sim.getPartCapsule(part).getSymbolValue(port)).intValue();
    }

    @Test
    public void stepsRewindsAndResetsALoadedDesign() throws Exception {
        JPanel panel = new JPanel(null);
        Simulator sim = load(PARTS, panel);
        // These are the two component elements, from add and alu.
        assertEquals(2, panel.getComponentCount());
        // 90 is the rightmost component edge, alu's x of 50 plus its width of 40.
        assertEquals(90, panel.getPreferredSize().width);
        // Before any step, alu.out = 0 + 3.
        assertEquals(3, value(sim, "alu", "out"));
        sim.step();
        // Both registers latch what the last pass left: delay gets acc's old value.
        assertEquals(3, value(sim, "acc", "out"));
        assertEquals(0, value(sim, "delay", "out"));
        sim.step();
        sim.step();
        assertEquals(3, sim.getCurrentCycle());
        // After three steps acc is 3 * 3 = 9, and delay holds acc's previous value, 6.
        assertEquals(9, value(sim, "acc", "out"));
        assertEquals(6, value(sim, "delay", "out"));
        // Here alu.out is 9 + 3 = 12, which is 0xc.
        assertTrue(sim.getPartCapsule("alu").getToolTip().indexOf("out = 0xc") > 0);
        sim.rewind(1);
        assertEquals(2, sim.getCurrentCycle());
        assertEquals(6, value(sim, "acc", "out"));
        // acc is back to 6, and alu.out follows it as 6 + 3 = 9.
        assertEquals(9, value(sim, "alu", "out"));
        // Past the UndoLevel nothing moves.
        sim.rewind(3);
        // The cycle stays at 2; the rewind does not go back partway.
        assertEquals(2, sim.getCurrentCycle());
        sim.reset();
        assertEquals(0, sim.getCurrentCycle());
        assertEquals(0, value(sim, "acc", "out"));
        // delay has no init value, so after reset its output is invalid and reading it throws.
        try {
            value(sim, "delay", "out");
            fail();
        } catch (RuntimeException e) {
            assertEquals("delay.out is invalid", e.getMessage());
        }
    }

    @Test
    public void namesAWrongPort() throws Exception {
        try {
            // Renaming B to C leaves alu wired to a port it does not have, and the load fails
            // naming both the part and the port.
            load(PARTS.replace("port='B'", "port='C'"), new JPanel());
            fail();
        } catch (Exception e) {
            assertEquals("Part 'alu' has no input port 'C'", e.getMessage());
        }
    }
}
