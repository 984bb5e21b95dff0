/*
 * Checks that a breakpoint condition typed into the frame's breakpoint table halts a Run started
 * from the toolbar. A software-simulator design built from the LoaderTest parts is loaded from a
 * temp file. A status viewer records the cycle passed to ready() and releases a latch, and the
 * test waits on that latch before checking the cycle, the Step button and the table's result
 * column.
 */
package jalderix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class BreakPointRunTest {
    @Test
    public void aBreakPointStopsARunThroughTheFrame() throws Exception {
        File file = File.createTempFile("design", ".xml");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write("<design><simulator class='jalderix.SoftSim'/>" + LoaderTest.PARTS + "</design>");
        out.close();
        JaldeRixFrame frame = new JaldeRixFrame(new JaldeRixConfig());
        try {
            assertTrue(frame.loadFile(file));
            // Typed into the breakpoint table as a user would.
            JTable table = (JTable)((JScrollPane)frame.breakPointList.getComponent(0))
                    .getViewport().getView();
            // Column 0 holds the condition text; column 1 later shows its value.
            table.setValueAt("cycle == 3", 0, 0);
            final CountDownLatch stopped = new CountDownLatch(1);
            // One-element array, so the anonymous viewer can store the cycle it receives.
            final long[] at = new long[1];
            frame.simulator.addStatusViewer(new StatusView() {
                public void addStatusMessage(String message) {}
                public void commandComplete(long cycle) {}
                public void ready(long cycle) {
                    at[0] = cycle;
                    stopped.countDown();
                }
                public void fatalError(Throwable cause) {}
                public void fatalError(String message) {}
            });
            frame.buttonRun.doClick();
            // A run that never stops fails after ten seconds instead of hanging.
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            // Waiting for an empty event-thread task lets earlier queued UI updates finish before
            // the checks.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
            assertTrue("Step again after the stop", frame.buttonStep.isEnabled());
            assertEquals(3, at[0]);
            assertEquals(3, frame.simulator.getCurrentCycle());
            assertEquals("true", table.getValueAt(0, 1));
        } finally {
            // The simulator may be null if loading failed.
            if (frame.simulator != null)
                frame.simulator.dispose();
            frame.dispose();
        }
    }
}
