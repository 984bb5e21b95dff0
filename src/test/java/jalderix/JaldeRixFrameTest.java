/*
 * Drives the whole frame through loading, stepping, saving and configuration persistence. newFrame
 * builds the frame on the event thread and stores it in the shared field, which closeFrame later
 * uses to close and dispose it. Swing work runs through onEdt. Where the frame reacts
 * asynchronously, the test thread polls; where it would open a modal option dialog, a helper
 * thread started beforehand answers it. The configuration file lands in the working directory, so
 * that test saves and restores its prior contents.
 */
package jalderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JaldeRix window under a display (Xvfb), driven on the event
 * dispatch thread. A test that would reach a modal dialog hangs, so
 * each has a timeout.
 */
public class JaldeRixFrameTest {
    /**
     * The constants and the ALU each carry a component element and the register does not, so three
     * components are expected on the workspace.
     */
    static final String DESIGN =
        "<design>\n"
        + "  <simulator class=\"jalderix.SoftSim\"><property UndoLevel=\"16\"/></simulator>\n"
        + "  <part name=\"op\" class=\"alridex.mips.ConstantPart\">\n"
        + "    <property value=\"1\" bitwidth=\"4\"/>\n"
        + "    <component class=\"alridex.mips.ConstantComponent\" x=\"10\" y=\"10\""
        + " width=\"40\" height=\"20\"><property value=\"1\"/></component>\n"
        + "  </part>\n"
        + "  <part name=\"two\" class=\"alridex.mips.ConstantPart\">\n"
        + "    <property value=\"2\" bitwidth=\"32\"/>\n"
        + "    <component class=\"alridex.mips.ConstantComponent\" x=\"10\" y=\"40\""
        + " width=\"40\" height=\"20\"><property value=\"2\"/></component>\n"
        + "  </part>\n"
        + "  <part name=\"alu\" class=\"alridex.mips.AluPart\">\n"
        + "    <input port=\"op\" from=\"op.out\"/>\n"
        + "    <input port=\"A\" from=\"two.out\"/>\n"
        + "    <input port=\"B\" from=\"acc.out\"/>\n"
        + "    <component class=\"alridex.mips.AluComponent\" x=\"60\" y=\"10\""
        + " width=\"40\" height=\"70\"/>\n"
        + "  </part>\n"
        + "  <part name=\"acc\" class=\"alridex.mips.RegisterPart\">\n"
        + "    <property bitwidth=\"32\" init=\"0\"/>\n"
        + "    <input port=\"in\" from=\"alu.out\"/>\n"
        + "  </part>\n"
        + "</design>\n";
    /**
     * The tests read the frame's saved configuration from this name in the working directory.
     */
    static final String CONFIG_FILE = "jalderix configuration.xml";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by newFrame and read by closeFrame after each test; it stays null if a test never built
     * a frame.
     */
    JaldeRixFrame frame;

    File design() throws Exception {
        File file = folder.newFile("design.xml");
        Files.writeString(file.toPath(), DESIGN);
        return file;
    }

    JaldeRixFrame newFrame(final JaldeRixConfig config) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new JaldeRixFrame(config);
            }
        });
        return frame;
    }

    void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    // A typed key marks the source changed and enables File > Save.
    void typeAKey() {
        // The listeners are called directly rather than through a posted event, so their effect is
        // complete when this returns.
        KeyListener[] listeners = frame.sourceCodeJEditorPane.getKeyListeners();
        for (int i = 0; i < listeners.length; i++)
            listeners[i].keyTyped(new KeyEvent(frame.sourceCodeJEditorPane,
                    KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
    }

    // Answers the next option dialog that shows within five seconds with value.
    Thread answer(final Object value) {
        // Makes 100 polls 50 ms apart, answering the first visible JDialog it finds.
        Thread t = new Thread() {
            public void run() {
                for (int i = 0; i < 100; i++) {
                    Window[] windows = Window.getWindows();
                    for (int w = 0; w < windows.length; w++) {
                        if (windows[w] instanceof JDialog && windows[w].isShowing()) {
                            // The first content component is taken to be the option pane, as in
                            // dialogs built by JOptionPane.
                            final JOptionPane pane = (JOptionPane)
                                    ((JDialog)windows[w]).getContentPane().getComponent(0);
                            // The value is posted to the event thread. That thread is inside the
                            // modal dialog, which keeps dispatching events and closes once it has
                            // a value.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    pane.setValue(value);
                                }
                            });
                            return;
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // If interrupted, the thread gives up without answering.
                        return;
                    }
                }
            }
        };
        t.start();
        return t;
    }

    @After
    public void closeFrame() throws Exception {
        if (frame != null)
            onEdt(new Runnable() {
                public void run() {
                    // Clearing the flag means closeFile finds no unsaved edits to ask about, and
                    // no dialog can block teardown.
                    frame.sourceCodeDirty = false;
                    frame.closeFile();
                    frame.dispose();
                }
            });
    }

    @Test(timeout = 30000)
    public void openingADesignShowsItAndStepMovesTheCycle() throws Exception {
        final File file = design();
        newFrame(new JaldeRixConfig());
        onEdt(new Runnable() {
            public void run() {
                assertTrue(frame.loadFile(file));
                // There is one workspace component per component element in DESIGN.
                assertEquals(3, frame.workSpacePanel.getComponentCount());
                assertTrue(frame.buttonRun.isEnabled());
                assertTrue(frame.buttonStep.isEnabled());
                assertEquals(DESIGN, frame.sourceCodeJEditorPane.getText());
                assertEquals(" currentCycle = 0", frame.currentCycleTextField.getText());
                frame.buttonStep.doClick();
            }
        });
        // The cycle field follows ready() through invokeLater.
        String text = "";
        // Reads the field on the event thread every 50 ms, for about five seconds at most, and
        // stops once it shows cycle 1.
        for (int i = 0; i < 100 && !text.equals(" currentCycle = 1"); i++) {
            Thread.sleep(50);
            final String[] t = new String[1];
            onEdt(new Runnable() {
                public void run() {
                    t[0] = frame.currentCycleTextField.getText();
                }
            });
            text = t[0];
        }
        assertEquals(" currentCycle = 1", text);
    }

    @Test(timeout = 30000)
    public void saveAsSaveAndOpeningAnotherDesignWriteTheEditorsText() throws Exception {
        // The file does not exist yet; saveFile creates it.
        final File file = new File(folder.getRoot(), "new.xml");
        final File other = design();
        newFrame(new JaldeRixConfig());
        onEdt(new Runnable() {
            public void run() {
                frame.buttonNew.doClick();
                frame.sourceCodeJEditorPane.setText("<design/>");
                // What Save as does once the chooser gave a name.
                assertTrue(frame.saveFile(file.getPath()));
                frame.sourceCodeJEditorPane.setText("<design></design>");
                // Without this, Save stays disabled and the doClick below would do nothing.
                typeAKey();
            }
        });
        // Save as wrote the text as it stood before the second setText.
        assertEquals("<design/>", Files.readString(file.toPath()));
        onEdt(new Runnable() {
            public void run() {
                frame.jMenuSave.doClick();
            }
        });
        assertEquals("<design></design>", Files.readString(file.toPath()));

        // Edits not yet saved: opening another design asks first, and Yes saves them.
        onEdt(new Runnable() {
            public void run() {
                frame.sourceCodeJEditorPane.setText("<design> </design>");
                typeAKey();
            }
        });
        // Started before loadFile, because that call blocks on the event thread inside the modal
        // question.
        Thread yes = answer(Integer.valueOf(JOptionPane.YES_OPTION));
        onEdt(new Runnable() {
            public void run() {
                assertTrue(frame.loadFile(other));
            }
        });
        // The answering thread must finish before the file is checked.
        yes.join();
        // Answering Yes wrote the edits to the open file, new.xml, before the other design
        // replaced it.
        assertEquals("<design> </design>", Files.readString(file.toPath()));
    }

    @Test(timeout = 30000)
    public void savedConfigurationIsReadBackAndAutoloads() throws Exception {
        final File file = design();
        // The frame writes into the working directory: keep what is there.
        File saved = new File(System.getProperty("user.dir"), CONFIG_FILE);
        // Null means no file existed before, so finally deletes the one the frame writes.
        byte[] before = saved.exists() ? Files.readAllBytes(saved.toPath()) : null;
        try {
            newFrame(new JaldeRixConfig());
            onEdt(new Runnable() {
                public void run() {
                    assertTrue(frame.loadFile(file));
                    frame.jCheckBoxStartMaximized.doClick();
                    frame.jCheckBoxMenuItemAutoReload.doClick();
                    frame.setSize(700, 650);
                    try {
                        // updateAndSaveConfiguration is private, so it is reached through
                        // reflection.
                        Method save = JaldeRixFrame.class
                                .getDeclaredMethod("updateAndSaveConfiguration");
                        save.setAccessible(true);
                        save.invoke(frame);
                    } catch (Exception e) {
                        // run() cannot throw checked exceptions; invokeAndWait rethrows this one
                        // wrapped in InvocationTargetException.
                        throw new RuntimeException(e);
                    }
                }
            });
            JaldeRixConfig config = JaldeRixConfig.load(saved.getPath());
            assertEquals(1, config.recent.size());
            // The recent entry is stored as an absolute path.
            assertEquals(file.getAbsolutePath(), config.recent.elementAt(0));
            assertTrue(config.start_maximized);
            assertTrue(config.auto_reload_last_project);
            assertEquals(700, config.window_size.width);
            assertEquals(650, config.window_size.height);
            assertEquals(UIManager.getLookAndFeel().getClass().getName(), config.look_and_feel);

            // The next start reopens the last design, listed once.
            closeFrame();
            newFrame(config);
            // No loadFile call: these three components come from reloading the recent design,
            // since auto_reload_last_project is set.
            assertEquals(3, frame.workSpacePanel.getComponentCount());
            // Reopening the design does not add a second recent entry.
            assertEquals(1, config.recent.size());
        } finally {
            if (before != null)
                Files.write(saved.toPath(), before);
            else
                saved.delete();
        }
    }
}
