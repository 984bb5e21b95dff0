/*
 * Exercises the expression parser, watch list and breakpoint list against a small design: an
 * accumulator incremented through an ALU, and a register file written from it. load writes DESIGN
 * to a temp file and builds a simulator with Loader. watches types each expression into its own
 * row of a fresh WatchList model, where column 1 shows the value and the tooltip shows the
 * formatted result or the error. The tests cover precedence, hex literals, cycle, port and
 * register lookups, error messages, and the rule that breakpoints must be boolean.
 */
package jalderix.ExprParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;

import javax.swing.JPanel;

import jalderix.InvalidConditionException;
import jalderix.Loader;
import jalderix.Simulator;
import jalderix.breakpoint.BreakPoint;

import org.junit.Test;

public class WatchListTest {
	// acc counts up by one each cycle (alu.out = acc.out + 1); the register file writes acc.out
	// into $8 (t0) on every update and starts with sp = 0x1F0.
	static final String DESIGN = "<design><simulator class='jalderix.SoftSim'/>"
			+ "<part name='op' class='alridex.mips.ConstantPart'><property value='1' bitwidth='4'/></part>"
			+ "<part name='one' class='alridex.mips.ConstantPart'><property value='1' bitwidth='32'/></part>"
			+ "<part name='t0' class='alridex.mips.ConstantPart'><property value='8' bitwidth='5'/></part>"
			+ "<part name='we' class='alridex.mips.ConstantPart'><property value='1' bitwidth='1'/></part>"
			+ "<part name='acc' class='alridex.mips.RegisterPart'><property bitwidth='32' init='0'/>"
			+ " <input port='in' from='alu.out'/></part>"
			+ "<part name='alu' class='alridex.mips.AluPart'><input port='op' from='op.out'/>"
			+ " <input port='A' from='acc.out'/><input port='B' from='one.out'/></part>"
			+ "<part name='regfile' class='alridex.mips.RegFilePart'><property init='$29=0x1F0'/>"
			+ " <input port='writeSelect' from='t0.out'/><input port='writeData' from='acc.out'/>"
			+ " <input port='writeEnable' from='we.out'/></part></design>";

	static Simulator load() throws Exception {
		File file = File.createTempFile("design", ".xml");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write(DESIGN);
		out.close();
		return new Loader(file, new JPanel()).load();
	}

	// Adds the expressions as rows of a new watch list on sim.
	static WatchList.WatchTableModel watches(Simulator sim, String[] expressions) {
		WatchList list = new WatchList();
		// The list is bound to sim before rows are typed, so each entry is evaluated against this
		// simulator.
		list.initialize(sim);
		for (int i = 0; i < expressions.length; i++) {
			// Row i gets expressions[i], and the tests read the rows back in the same order.
			list.model.setValueAt(expressions[i], i, 0);
		}
		return list.model;
	}

	@Test
	public void parserTestExpressionIsZeroWithoutSimulator() throws Exception {
		ExpressionParser parser = new ExpressionParser(new ExpressionLexer(new StringReader(
				"1 == (1+0x1) || 2 < 1")));
		assertTrue(parser.parse());
		assertTrue(parser.exprTree instanceof BooleanExpr);
		// 1 == 2 is false and 2 < 1 is false, so the whole expression evaluates to 0, even with no
		// simulator.
		assertEquals(0, parser.exprTree.eval(null));
	}

	@Test
	public void watchesShowPortsAndRegistersAndFollowSteps() throws Exception {
		Simulator sim = load();
		WatchList.WatchTableModel m = watches(sim, new String[] { "alu.out", "regfile.sp",
				"regfile.$8" });
		// At cycle 0 acc is 0, so alu.out = 0 + 1 = 1.
		assertEquals("1", m.getValueAt(0, 1));
		assertEquals("alu.out = \ndec: 1\nhex: 1\nbin: 0001", m.getToolTip(0));
		// sp is $29, initialised to 0x1F0, which is 496.
		assertEquals("496", m.getValueAt(1, 1));
		assertEquals("regfile.sp = \ndec: 496\nhex: 1f0\nbin: 000111110000", m.getToolTip(1));
		// $8 reads 0 because no update has happened yet.
		assertEquals("0", m.getValueAt(2, 1));
		sim.step();
		// Values are refreshed explicitly after the step. acc has latched 1, so alu.out is 2 and
		// $8 holds 1.
		m.update(sim);
		assertEquals("2", m.getValueAt(0, 1));
		assertEquals("1", m.getValueAt(2, 1));
	}

	@Test
	public void evaluatesCyclePrecedenceHexAndPorts() throws Exception {
		Simulator sim = load();
		// After two steps the cycle is 2 and acc is 2.
		sim.step();
		sim.step();
		WatchList.WatchTableModel m = watches(sim, new String[] { "1 + 2 * 3 - 8 / 2 % 3",
				"(1 + 2) * 3", "0x1F + cycle * 0x10", "acc.out == cycle && alu.out > 2",
				"alu.out < 1 || 1", "0xFFFFFFFF" });
		// 2*3 = 6, 8/2 = 4, 4%3 = 1, so 1 + 6 - 1 = 6.
		assertEquals("6", m.getValueAt(0, 1));
		assertEquals("9", m.getValueAt(1, 1));
		// 31 + 2 * 16 = 63.
		assertEquals("63", m.getValueAt(2, 1));
		// acc.out is 2, the same as cycle, and alu.out is 3 > 2, so the result is true.
		assertEquals("true", m.getValueAt(3, 1));
		assertEquals("(acc.out == cycle && alu.out > 2) = true", m.getToolTip(3));
		// The left side is false, but the literal 1 on the right counts as true.
		assertEquals("true", m.getValueAt(4, 1));
		// All 32 bits set is shown as the signed value -1.
		assertEquals("-1", m.getValueAt(5, 1));
	}

	@Test
	public void errorsShowTheirMessageInsteadOfAValue() throws Exception {
		// Each failing row shows the same fixed text in column 1 and its specific error in the
		// tooltip. For "1 < 2 < 3" the error is the second comparison at column 6.
		WatchList.WatchTableModel m = watches(load(), new String[] { "1 + ", "1 < 2 < 3",
				"nopart.out", "regfile.$99" });
		for (int i = 0; i < 4; i++) {
			assertEquals("Can't evaluate expression", m.getValueAt(i, 1));
		}
		assertEquals("Expected a number, cycle, part.port or '(' at column 4 but found the end"
				+ " of the expression", m.getToolTip(0));
		assertEquals("Expected an operator or the end of the expression at column 6 but found"
				+ " '<' (<)", m.getToolTip(1));
		assertEquals("Unknown part 'nopart'", m.getToolTip(2));
		assertEquals("regfile: Unknown symbol '$99'", m.getToolTip(3));
	}

	@Test
	public void breakPointsMustBeBoolean() throws Exception {
		Simulator sim = load();
		BreakPointList list = new BreakPointList();
		list.initialize(sim);
		// The text parses but yields a number, so it is refused as a breakpoint.
		list.model.setValueAt("cycle + 1", 0, 0);
		assertEquals("Expression can't be evaluated to true or false", list.model.getToolTip(0));
		assertEquals("Can't evaluate expression", list.model.getValueAt(0, 1));
		list.model.setValueAt("cycle == 1", 1, 0);
		assertEquals("false", list.model.getValueAt(1, 1));
		// update reports whether a breakpoint holds: cycle == 1 is false at cycle 0 and true after
		// one step.
		assertTrue(!list.update(sim));
		sim.step();
		assertTrue(list.update(sim));
		// null keeps the simulator set before.
		assertTrue(list.update((Simulator) null));

		assertEquals("cycle == 3", new BreakPoint(sim, "cycle == 3").getCondition());
		// refused[i] pairs with reason[i]. The constructor throws InvalidConditionException both
		// for a non-boolean condition and for one that fails to parse.
		String[] refused = { "cycle", "cycle ==" };
		String[] reason = { "Expression can't be evaluated to true or false",
				"Expected a number, cycle, part.port or '(' at column 8 but found the end of the"
						+ " expression" };
		for (int i = 0; i < refused.length; i++) {
			try {
				new BreakPoint(sim, refused[i]);
				fail(refused[i]);
			} catch (InvalidConditionException e) {
				assertEquals(reason[i], e.getMessage());
			}
		}
	}
}
