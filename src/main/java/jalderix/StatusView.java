package jalderix;

/**
 * Told by the simulator what it does. It may be called from the
 * simulator's own thread.
 */
public interface StatusView {
    public void addStatusMessage(String message);
    // After each cycle of a run.
    public void commandComplete(long cycle);
    // When a command (step, run, rewind, reset) has ended.
    public void ready(long cycle);
    public void fatalError(Throwable cause);
    public void fatalError(String message);
}
