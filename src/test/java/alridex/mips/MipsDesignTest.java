/*
 * Builds MIPS instruction words, writes them with a data section into a text dump, and turns that
 * into a design through MipsInitializer and mips/Mips.xml. It loads the result with Loader, then
 * steps the Simulator and reads registers, data memory and the PC as part capsules' symbol values.
 * load rewrites the generated design so its dump path names the test's own file, and run then
 * steps past the program's end. Other tests cover the shipped example, the two-argument
 * initializer, a multiplexer used alone, error reporting, and rewind and reset.
 */
package alridex.mips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jalderix.Loader;
import jalderix.Signal;
import jalderix.Simulator;
import jalderix.StatusView;

/**
 * Runs MIPS programs through mips/Mips.xml as a user does: dump, MipsInitializer, Loader, the
 * simulator. The instruction tests write small dumps of their own.
 */
public class MipsDesignTest {
    /**
     * Each test gets a fresh folder for its dump and generated design.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A relative path, so the tests must run with the project root as the working directory.
     */
    private static final File TEMPLATE = new File("mips/Mips.xml");
    private static final int TEXT = 0x00400000, DATA = 0x10000000;
    private static final int SELF_LOOP = 0x1000ffff; // beq $0, $0, -1

    // ---- instruction words
    static int r(int rs, int rt, int rd, int shamt, int funct) {
        // The opcode field stays 0. Fields are ORed in unmasked, so registers and shamt must fit 5
        // bits and funct 6 bits.
        return rs << 21 | rt << 16 | rd << 11 | shamt << 6 | funct;
    }

    static int i(int op, int rs, int rt, int imm) {
        // The immediate is cut to 16 bits, so -3 is encoded as 0xfffd.
        return op << 26 | rs << 21 | rt << 16 | (imm & 0xffff);
    }

    static int j(int op, int address) {
        // Keeps word-address bits 27..2, so at(7) = 0x0040001c becomes 0x00100007.
        return op << 26 | (address >>> 2 & 0x3ffffff);
    }

    static int at(int index) {
        // at(3) = 0x0040000c.
        return TEXT + 4 * index;
    }

    // ---- a dump in the format MemoryPart and MipsInitializer read: main and .text at TEXT,
    // .data at DATA, each section followed by an entry at its end, _gp; then the words.
    static String dump(int[] text, int[] data) {
        StringBuilder s = new StringBuilder("SYMBOL TABLE:\n");
        symbol(s, TEXT, "g     F .text", "main");
        symbol(s, TEXT, "l    d  .text", ".text");
        // _etext lies one word past the text and its self-loop, so three instructions give TEXT +
        // 16.
        symbol(s, TEXT + 4 * text.length + 4, "g     O *ABS*", "_etext");
        symbol(s, DATA, "l    d  .data", ".data");
        // Counts at least one word, so an empty data section still ends 4 bytes past DATA.
        symbol(s, DATA + 4 * Math.max(data.length, 1), "g     O *ABS*", "_edata");
        symbol(s, 0x10008000, "g     O *ABS*", "_gp");
        // A blank line separates the symbol table from the word lines.
        s.append('\n');
        words(s, TEXT, text);
        // The self-loop follows every program, so the PC stays put once the last instruction has
        // passed.
        words(s, TEXT + 4 * text.length, new int[] { SELF_LOOP });
        words(s, DATA, data);
        return s.toString();
    }

    private static void symbol(StringBuilder s, int address, String flags, String name) {
        // The address is prefixed with ffffffff to 16 hex digits, followed by the flags, a zero
        // field of 16 hex digits and the name.
        s.append(String.format("ffffffff%08x %s\t%016x %s%n", address, flags, 0, name));
    }

    private static void words(StringBuilder s, int address, int[] words) {
        for (int k = 0; k < words.length; k++)
            s.append(String.format("ffffffff%08x: %08x%n", address + 4 * k, words[k]));
    }

    // ---- loading through the real design file
    private File initialize(File dumpFile) throws Exception {
        File xml = tmp.newFile();
        // Writes a design made from the template and the dump into the fresh file; the example
        // test checks that the template itself is unchanged.
        MipsInitializer.main(new String[] { dumpFile.getPath(), TEMPLATE.getPath(), xml.getPath() });
        return xml;
    }

    /** Loads text (followed by a self-loop) and data through Mips.xml at cycle 0. */
    private Simulator load(int[] text, int... data) throws Exception {
        File dumpFile = tmp.newFile();
        Files.write(dumpFile.toPath(), dump(text, data).getBytes(StandardCharsets.UTF_8));
        File xml = initialize(dumpFile);
        String design = read(xml);
        // The generated design still names the shipped example dump. This assertion guards the
        // replace below, which points it at this test's dump instead.
        assertTrue(design.contains("mips/example.dump"));
        Files.write(xml.toPath(), design.replace("mips/example.dump", dumpFile.getAbsolutePath())
                .getBytes(StandardCharsets.UTF_8));
        // The JPanel passed to Loader is never shown.
        return new Loader(xml, new JPanel()).load();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static Simulator steps(Simulator sim, int n) {
        for (int k = 0; k < n; k++)
            sim.step();
        return sim;
    }

    /** Loads the program and steps past its end, so that its last register write has landed. */
    private Simulator run(int[] text, int... data) throws Exception {
        // A 19-instruction program runs 22 cycles; the three extra cycles only repeat the
        // self-loop.
        return steps(load(text, data), text.length + 3);
    }

    static int reg(Simulator sim, int n) {
        // The symbol is "$" and the register number, e.g. "$29", and the value is cast to Integer.
        return ((Integer) sim.getPartCapsule("regfile").getSymbolValue("$" + n)).intValue();
    }

    static int mem(Simulator sim, long address) {
        // Addresses are written in decimal, so DATA + 4 is asked for as "268435460".
        return ((Integer) sim.getPartCapsule("dmem").getSymbolValue(Long.toString(address))).intValue();
    }

    static int pc(Simulator sim) {
        return ((Integer) sim.getPartCapsule("pc").getSymbolValue("out")).intValue();
    }

    /** Records what the simulator tells its viewers. */
    static class Viewer implements StatusView {
        /**
         * Counted down by the first ready, so a test can wait for a background run to end.
         */
        final CountDownLatch ready = new CountDownLatch(1);
        final List<Throwable> errors = new ArrayList<Throwable>();

        public void addStatusMessage(String message) { }
        public void commandComplete(long cycle) { }
        public void ready(long cycle) { ready.countDown(); }
        /**
         * Synchronized because errors may arrive from the simulator's run thread.
         */
        public synchronized void fatalError(Throwable cause) { errors.add(cause); }
        public synchronized void fatalError(String message) { errors.add(new RuntimeException(message)); }
    }

    // ---- the shipped example, as the README walks a user through it

    @Test
    public void exampleRunsThroughInitializerLoaderAndSimulator() throws Exception {
        // Read before and after initializing, to show that only the output file is written.
        String template = read(TEMPLATE);
        File xml = initialize(new File("mips/example.dump"));
        assertEquals("the template keeps its placeholders", template, read(TEMPLATE));
        String design = read(xml);
        assertTrue(design.contains("init=\"0x400000\""));
        assertTrue(design.contains("$28=0x10008000"));

        Simulator sim = new Loader(xml, new JPanel()).load();
        Viewer viewer = new Viewer();
        sim.addStatusViewer(viewer);
        // run works on its own thread. The test waits up to 20 seconds for ready, and cycle 70
        // shows that the run stopped at its count.
        sim.run(70);
        assertTrue(viewer.ready.await(20, TimeUnit.SECONDS));
        assertEquals(0, viewer.errors.size());
        assertEquals(70, sim.getCurrentCycle());

        assertEquals("in the self-loop at done", 0x400028, pc(sim));
        assertEquals("sum 1..10 in $v0", 55, reg(sim, 2));
        assertEquals("loaded back into $v1", 55, reg(sim, 3));
        assertEquals("result word", 55, mem(sim, 0x10000000));
        assertEquals("argument restored from the stack", 10, reg(sim, 4));
        assertEquals(0x10000000, reg(sim, 8));
        assertEquals("stack pointer back at its start", 0x7ffffff0, reg(sim, 29));
        assertEquals("$ra restored from main's frame", 0, reg(sim, 31));
        assertEquals("sum saved the link on the stack", 0x400010, mem(sim, 0x7fffffe4));
    }

    @Test
    public void initializerWithoutThirdArgumentOverwritesTheXml() throws Exception {
        File xml = tmp.newFile();
        // The template is copied first, because the two-argument form overwrites the file it is
        // given.
        Files.copy(TEMPLATE.toPath(), xml.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        MipsInitializer.main(new String[] { "mips/example.dump", xml.getPath() });
        String design = read(xml);
        assertTrue(design.contains("init=\"0x400000\"") && design.contains("$28=0x10008000"));
        assertTrue(!design.contains("$$"));
    }

    // ---- each group of instructions that ControlPart decodes

    @Test
    public void rTypeAluAndShifts() throws Exception {
        // With $8 = 7 and $9 = -3, and gives 5, or gives -1, xor gives -6, and nor with 0 gives
        // -8. $18 is 0x80000010, so shifting it by 4 gives 0x00000100, 0x08000001, or the
        // sign-filled 0xf8000001. Variable shifts use 40 & 31 = 8.
        Simulator sim = run(new int[] {
            i(9, 0, 8, 7),          // addiu $8, $0, 7
            i(9, 0, 9, -3),         // addiu $9, $0, -3
            r(8, 9, 10, 0, 33),     // addu $10, $8, $9
            r(8, 9, 11, 0, 35),     // subu $11, $8, $9
            r(8, 9, 12, 0, 36),     // and
            r(8, 9, 13, 0, 37),     // or
            r(8, 9, 14, 0, 38),     // xor
            r(8, 0, 15, 0, 39),     // nor $15, $8, $0
            r(9, 8, 16, 0, 42),     // slt $16, $9, $8: -3 < 7 signed
            r(8, 9, 17, 0, 43),     // sltu $17, $8, $9: 7 < 0xfffffffd unsigned
            i(15, 0, 18, 0x8000),   // lui $18, 0x8000
            i(13, 18, 18, 0x10),    // ori $18, $18, 0x10
            i(9, 0, 19, 40),        // addiu $19, $0, 40 (shifts use its low 5 bits: 8)
            r(0, 18, 20, 4, 0),     // sll $20, $18, 4
            r(0, 18, 21, 4, 2),     // srl
            r(0, 18, 22, 4, 3),     // sra
            r(19, 18, 23, 0, 4),    // sllv $23, $18, $19
            r(19, 18, 24, 0, 6),    // srlv
            r(19, 18, 25, 0, 7),    // srav
        });
        assertEquals(4, reg(sim, 10));
        assertEquals(10, reg(sim, 11));
        assertEquals(5, reg(sim, 12));
        assertEquals(-1, reg(sim, 13));
        assertEquals(-6, reg(sim, 14));
        assertEquals(-8, reg(sim, 15));
        assertEquals(1, reg(sim, 16));
        assertEquals(1, reg(sim, 17));
        assertEquals(0x00000100, reg(sim, 20));
        assertEquals(0x08000001, reg(sim, 21));
        assertEquals(0xf8000001, reg(sim, 22));
        assertEquals(0x00001000, reg(sim, 23));
        assertEquals(0x00800000, reg(sim, 24));
        assertEquals(0xff800000, reg(sim, 25));
    }

    @Test
    public void immediates() throws Exception {
        // ori zero-extends, so 0x12340000 | 0xff00 = 0x1234ff00. andi with 0xf0f0 keeps 0xf000,
        // and xori with 0xffff gives 0x123400ff. $14 and $15 are set to 7 first, so a 0 afterwards
        // shows that the compare wrote its false result.
        Simulator sim = run(new int[] {
            i(15, 0, 8, 0x1234),    // lui $8, 0x1234
            i(13, 8, 9, 0xff00),    // ori $9, $8, 0xff00 (zero-extended)
            i(12, 9, 10, 0xf0f0),   // andi
            i(14, 9, 11, 0xffff),   // xori
            i(9, 0, 12, -5),        // addiu $12, $0, -5
            i(10, 12, 13, -4),      // slti $13, $12, -4: -5 < -4
            i(9, 0, 14, 7),         // addiu $14, $0, 7
            i(10, 0, 14, -1),       // slti $14, $0, -1: 0 < -1 is false
            i(9, 0, 15, 7),         // addiu $15, $0, 7
            i(11, 12, 15, 5),       // sltiu $15, $12, 5: 0xfffffffb < 5 unsigned is false
            i(11, 0, 16, 5),        // sltiu $16, $0, 5
            i(9, 0, 17, -8),        // addiu $17, $0, -8
            i(11, 17, 18, -1),      // sltiu $18, $17, -1: 0xfffffff8 < 0xffffffff unsigned
            i(9, 0, 0, 5),          // addiu $0, $0, 5: $0 stays 0
            i(9, 0, 19, 1),         // addiu $19, $0, 1
        });
        assertEquals(0x12340000, reg(sim, 8));
        assertEquals(0x1234ff00, reg(sim, 9));
        assertEquals(0x0000f000, reg(sim, 10));
        assertEquals(0x123400ff, reg(sim, 11));
        assertEquals(-5, reg(sim, 12));
        assertEquals(1, reg(sim, 13));
        assertEquals(0, reg(sim, 14));
        assertEquals(0, reg(sim, 15));
        assertEquals(1, reg(sim, 16));
        assertEquals(1, reg(sim, 18));
        assertEquals(0, reg(sim, 0));
        assertEquals(1, reg(sim, 19));
    }

    @Test
    public void loadsSignedAndUnsignedAndStores() throws Exception {
        // From data word 0x8081f2f3, byte 1 reads 0x81 and the halfword at offset 2 reads 0xf2f3,
        // which fixes big-endian order. The same order puts sh's 0xf2f3 at the top of the word at
        // offset 8 and sb's 0xf3 at the bottom of the word at 12. $gp is 0x10008000, and
        // subtracting 0x7ff4 gives 0x1000000c.
        Simulator sim = run(new int[] {
            i(15, 0, 8, 0x1000),    // lui $8, 0x1000
            i(32, 8, 9, 1),         // lb  $9, 1($8)
            i(36, 8, 10, 1),        // lbu $10, 1($8)
            i(33, 8, 11, 2),        // lh  $11, 2($8)
            i(37, 8, 12, 2),        // lhu $12, 2($8)
            i(35, 8, 13, 0),        // lw  $13, 0($8)
            i(43, 8, 13, 4),        // sw  $13, 4($8)
            i(41, 8, 13, 8),        // sh  $13, 8($8)
            i(40, 8, 13, 15),       // sb  $13, 15($8)
            i(35, 28, 14, -0x7ff4), // lw  $14, -0x7ff4($gp): the word at 0x1000000c
            i(35, 0, 15, 0x100),    // lw  $15, 0x100($0): outside every segment
        }, 0x8081f2f3, 0x11111111, 0x11111111, 0x11111111);
        assertEquals(0xffffff81, reg(sim, 9));
        assertEquals(0x81, reg(sim, 10));
        assertEquals(0xfffff2f3, reg(sim, 11));
        assertEquals(0xf2f3, reg(sim, 12));
        assertEquals(0x8081f2f3, reg(sim, 13));
        assertEquals(0x8081f2f3, mem(sim, DATA + 4));
        assertEquals(0xf2f31111, mem(sim, DATA + 8));
        assertEquals(0x111111f3, mem(sim, DATA + 12));
        assertEquals(0x111111f3, reg(sim, 14));
        assertEquals(0, reg(sim, 15));
    }

    @Test
    public void muxSelectPastTheLastInputGivesAnInvalidOutput() {
        MuxPart mux = new MuxPart();
        Properties props = new Properties();
        props.setProperty("width", "3");
        props.setProperty("bitwidth", "32");
        mux.initialize("mux", props);
        Signal[] out = new Signal[1];
        // Three data inputs follow a 2-bit select of 3, which points past the last input, so the
        // output must be invalid rather than a copy of any input.
        mux.update(new Signal[] { new Signal(2, 3), new Signal(32, 1), new Signal(32, 2),
                new Signal(32, 3) }, out);
        assertTrue(!out[0].isValid());
    }

    @Test
    public void everyBranchTakenAndNotTaken() throws Exception {
        // $8 = -1, $9 = 1. Each branch skips the next instruction when taken; that instruction
        // sets bit k of $2, so $2 shows which branches fell through. Link values go to $20..$23.
        int[][] cases = { // op, rs, rt, taken
            { 4, 9, 9, 1 }, { 4, 8, 9, 0 },     // beq
            { 5, 8, 9, 1 }, { 5, 9, 9, 0 },     // bne
            { 6, 0, 0, 1 }, { 6, 9, 0, 0 },     // blez
            { 7, 9, 0, 1 }, { 7, 0, 0, 0 },     // bgtz
            { 1, 8, 0, 1 }, { 1, 0, 0, 0 },     // bltz
            { 1, 0, 1, 1 }, { 1, 8, 1, 0 },     // bgez
            { 1, 8, 16, 1 }, { 1, 9, 16, 0 },   // bltzal
            { 1, 9, 17, 1 }, { 1, 8, 17, 0 },   // bgezal
        };
        List<Integer> text = new ArrayList<Integer>();
        text.add(i(9, 0, 8, -1));
        text.add(i(9, 0, 9, 1));
        // fallThrough collects the bit of each case not taken; every odd k is not taken, giving
        // 0xaaaa. link advances only on linking cases, so links[0..3] match $20..$23.
        int fallThrough = 0, link = 20;
        int[] links = new int[4];
        for (int k = 0; k < cases.length; k++) {
            int[] c = cases[k];
            if (c[0] == 1 && c[2] >= 16)
                links[link - 20] = at(text.size()) + 4;
            text.add(i(c[0], c[1], c[2], 1));
            text.add(i(13, 2, 2, 1 << k));                // ori $2, $2, 1 << k
            if (c[0] == 1 && c[2] >= 16)
                text.add(r(31, 0, link++, 0, 33));       // addu $link, $31, $0
            if (c[3] == 0)
                fallThrough |= 1 << k;
        }
        Simulator sim = run(text.stream().mapToInt(Integer::intValue).toArray());
        // Binary strings are compared so that a failure shows which bits differ.
        assertEquals(Integer.toBinaryString(fallThrough), Integer.toBinaryString(reg(sim, 2)));
        for (int k = 0; k < 4; k++)
            assertEquals("link of the " + k + ". linking branch", links[k], reg(sim, 20 + k));
    }

    @Test
    public void jJalJrJalr() throws Exception {
        Simulator sim = run(new int[] {
            j(3, at(7)),            // 0: jal F
            i(13, 2, 2, 1),         // 1: ori $2, $2, 1
            i(15, 0, 9, 0x0040),    // 2: lui $9, 0x40
            i(13, 9, 9, at(11)),    // 3: ori $9, $9, G
            r(9, 0, 6, 0, 9),       // 4: jalr $6, $9
            j(2, at(13)),           // 5: j END
            i(13, 2, 2, 0x10),      // 6: skipped
            r(31, 0, 20, 0, 33),    // 7: F: addu $20, $31, $0
            i(13, 2, 2, 2),         // 8: ori $2, $2, 2
            r(31, 0, 0, 0, 8),      // 9: jr $31
            i(13, 2, 2, 0x20),      // 10: skipped
            r(6, 0, 21, 0, 33),     // 11: G: addu $21, $6, $0
            r(6, 0, 0, 0, 8),       // 12: jr $6
            i(13, 2, 2, 4),         // 13: END: ori $2, $2, 4
        });
        // 7 is made of bits 1, 2 and 4, from the instruction after jal's return, F and END. A 0x10
        // or 0x20 bit would show that a skipped instruction ran.
        assertEquals(7, reg(sim, 2));
        assertEquals("jal links PC+4", at(1), reg(sim, 20));
        assertEquals("jalr links PC+4 into rd", at(5), reg(sim, 21));
        assertEquals("$ra kept from jal", at(1), reg(sim, 31));
        assertEquals(at(14), pc(sim));
    }

    @Test
    public void unimplementedInstructionReachesFatalError() throws Exception {
        // Opcode 0 with funct 32 is add; the word 0 before it is a nop. One step must report
        // exactly one error.
        Simulator sim = load(new int[] { 0, r(3, 4, 2, 0, 32) }); // nop; add $2, $3, $4
        Viewer viewer = new Viewer();
        sim.addStatusViewer(viewer);
        sim.step();
        assertEquals(1, viewer.errors.size());
        String message = viewer.errors.get(0).getMessage();
        assertNotNull(message);
        // SoftPart prefixes errors with the instance name, hence the check for "control".
        assertTrue(message, message.contains("control") && message.contains("Unimplemented instruction ADD"));
    }

    @Test
    public void stepBackAndResetRestoreRegistersAndMemory() throws Exception {
        Simulator sim = load(new int[] {
            i(9, 0, 8, 0x55),       // addiu $8, $0, 0x55
            i(15, 0, 9, 0x1000),    // lui $9, 0x1000
            i(43, 9, 8, 0),         // sw $8, 0($9)
            i(9, 0, 8, 0x66),       // addiu $8, $0, 0x66
            i(43, 9, 8, 0),         // sw $8, 0($9)
        }, 0x12345678);
        steps(sim, 4);
        assertEquals(0x66, mem(sim, DATA));
        assertEquals(0x66, reg(sim, 8));

        // From cycle 4, rewind(1) replays three cycles from the loaded state, so memory and $8 go
        // back to the first store's 0x55.
        sim.rewind(1);
        assertEquals(3, sim.getCurrentCycle());
        assertEquals(at(3), pc(sim));
        assertEquals(0x55, mem(sim, DATA));
        assertEquals(0x55, reg(sim, 8));

        // Reset must bring back the dump's data word, clear registers, and give $29 its initial
        // value from the design.
        sim.reset();
        assertEquals(0, sim.getCurrentCycle());
        assertEquals(TEXT, pc(sim));
        assertEquals("as read from the dump", 0x12345678, mem(sim, DATA));
        assertEquals(0, reg(sim, 8));
        assertEquals(0, reg(sim, 9));
        assertEquals("init value", 0x7ffffff0, reg(sim, 29));
    }
}
