/*
 * Drives SoftParts held in PartCapsules through clock cycles and reports to StatusViews. Step,
 * rewind and reset each call dispose first to end any background run, then work on the calling
 * thread and end by calling ready on every viewer. Run starts one thread that does single cycles
 * until the count is reached, pause is asked for, or a part throws. A part's RuntimeException
 * never leaves runCycles; it goes to every viewer's fatalError. Rewind keeps no snapshots: it
 * restarts from cycle 0 and replays, so it depends on the parts giving the same results each time.
 */
package jalderix;

import java.util.Properties;
import java.util.Vector;

/**
 * Simulates the SoftParts of a design. A cycle is a clock edge (step on
 * every part, from the inputs the last pass left), then one update pass in
 * the parts' order, each part reading its wires as they are then.
 */
public class SoftSim implements Simulator, PropertyAcceptor {
    /**
     * Parts update in the order of addPart calls, and getPartCapsule returns the first capsule
     * with a matching name.
     */
    private Vector capsules = new Vector();
    private Vector viewers = new Vector();
    private long cycle = 0;
    // How many cycles may be stepped back.
    private int undoLevel = 255;
    /**
     * Non-null while a run's thread is alive. It is volatile because the run thread clears it
     * while other threads test it in run and dispose.
     */
    private volatile Thread runner = null;
    private volatile boolean pauseRequested;

    /**
     * Takes UndoLevel out of the given Properties, so the caller's object is changed, then rejects
     * any key left over. For example, {UndoLevel=16, Foo=1} sets undoLevel to 16 and then throws,
     * naming [Foo].
     */
    public void setProperties(Properties properties) throws InvalidPropertiesException {
        String s = properties.getProperty("UndoLevel");
        // Removed before the size check so that a valid UndoLevel is not reported as unknown.
        properties.remove("UndoLevel");
        if (s != null) {
            try {
                undoLevel = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw new InvalidPropertiesException("Property 'UndoLevel' must be a number", e);
            }
        }
        if (properties.size() > 0)
            throw new InvalidPropertiesException("Unknown simulator properties " + properties.keySet());
    }

    void addPart(PartCapsule capsule) {
        capsules.add(capsule);
    }

    public PartCapsule getPartCapsule(String name) {
        for (int i = 0; i < capsules.size(); i++) {
            PartCapsule c = (PartCapsule)capsules.get(i);
            if (c.getName().equals(name))
                return c;
        }
        throw new RuntimeException("Unknown part '" + name + "'");
    }

    public Object getSymbolValue(String symbol) {
        if (symbol.equals("currentCycle"))
            return new Long(cycle);
        throw new RuntimeException("Unknown symbol '" + symbol + "'");
    }

    public long getCurrentCycle() {
        return cycle;
    }

    public void addStatusViewer(StatusView view) {
        viewers.add(view);
    }

    /**
     * Each capsule gathers just before its own part updates, so a later part's gather runs after
     * earlier parts in the same pass have written their out arrays.
     */
    private void updatePass() {
        for (int i = 0; i < capsules.size(); i++) {
            PartCapsule c = (PartCapsule)capsules.get(i);
            c.gather();
            ((SoftPart)c.getPart()).update(c.in, c.out);
        }
    }

    /**
     * Every capsule gathers before any part steps, so a step sees the inputs left by the last pass
     * and not values another part's step just wrote. The count rises only if the step and update
     * passes did not throw.
     */
    private void clock() {
        for (int i = 0; i < capsules.size(); i++)
            ((PartCapsule)capsules.get(i)).gather();
        for (int i = 0; i < capsules.size(); i++) {
            PartCapsule c = (PartCapsule)capsules.get(i);
            ((SoftPart)c.getPart()).step(c.in, c.out);
        }
        updatePass();
        cycle++;
    }

    // The loaded state: cycle 0. A part's error is thrown.
    void restart() {
        // Every part is reset and its capsule invalidated before the update pass, so cycle 0 shows
        // outputs computed from the reset state.
        for (int i = 0; i < capsules.size(); i++) {
            PartCapsule c = (PartCapsule)capsules.get(i);
            ((SoftPart)c.getPart()).reset();
            c.invalidate();
        }
        cycle = 0;
        updatePass();
    }

    // Runs count cycles, from the loaded state when restart is set; a
    // part's error stops them and goes to every viewer.
    private boolean runCycles(boolean restart, long count) {
        // Only RuntimeException is caught. A throw in the third of five clocks leaves the counter
        // two cycles higher than before, or at 2 after a restart.
        try {
            if (restart)
                restart();
            // The count is a long because rewind passes cycle - cycles.
            for (long i = 0; i < count; i++)
                clock();
            return true;
        } catch (RuntimeException e) {
            for (int i = 0; i < viewers.size(); i++)
                ((StatusView)viewers.get(i)).fatalError(e);
            return false;
        }
    }

    private void message(String message) {
        for (int i = 0; i < viewers.size(); i++)
            ((StatusView)viewers.get(i)).addStatusMessage(message + "\n");
    }

    private void ready() {
        for (int i = 0; i < viewers.size(); i++)
            ((StatusView)viewers.get(i)).ready(cycle);
    }

    /**
     * Dispose first, so this cycle never runs alongside the run thread. Ready is sent even when
     * the cycle failed.
     */
    public void step() {
        dispose();
        runCycles(false, 1);
        ready();
    }

    public void run(final int count) {
        // A run asked for while another is going is ignored.
        if (runner != null)
            return;
        pauseRequested = false;
        runner = new Thread() {
            public void run() {
                // A negative count runs until a pause or a failure. pauseRequested is read before
                // each cycle, so a pause takes effect after the cycle under way.
                for (int i = 0; (count < 0 || i < count) && !pauseRequested; i++) {
                    if (!runCycles(false, 1))
                        break;
                    for (int j = 0; j < viewers.size(); j++)
                        ((StatusView)viewers.get(j)).commandComplete(cycle);
                }
                message("Simulation stopped at cycle " + cycle);
                // Cleared before ready so that a viewer reacting to ready can start a new run; run
                // refuses while runner is set.
                runner = null;
                ready();
            }
        };
        runner.start();
    }

    public void pause() {
        pauseRequested = true;
    }

    // Resets the parts and runs again to cycle - cycles: the simulation is deterministic.
    public void rewind(int cycles) {
        dispose();
        // Allows 1 up to the smaller of cycle and undoLevel. At cycle 10 with UndoLevel 255,
        // rewind(3) restarts and runs 7 cycles, while rewind(11) only posts a message.
        if (cycles < 1 || cycles > Math.min(cycle, undoLevel))
            message("Can't step back " + cycles + " cycles from cycle " + cycle
                    + " (UndoLevel " + undoLevel + ")");
        else
            runCycles(true, cycle - cycles);
        ready();
    }

    public void reset() {
        dispose();
        runCycles(true, 0);
        ready();
    }

    public void dispose() {
        Thread t = runner;
        // Skips the join when called on the run thread itself, as a thread joining itself would
        // wait forever. The thread clears runner on its own.
        if (t != null && t != Thread.currentThread()) {
            pauseRequested = true;
            try {
                t.join();
            } catch (InterruptedException e) {
            }
        }
    }
}
