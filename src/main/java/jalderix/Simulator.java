package jalderix;

/**
 * Runs a loaded design.
 */
public interface Simulator {
    public void step();
    // -1 runs until paused.
    public void run(int cycles);
    public void pause();
    public void rewind(int cycles);
    public void reset();
    // Stops a run and waits for it.
    public void dispose();
    public long getCurrentCycle();
    public void addStatusViewer(StatusView view);
    public Object getSymbolValue(String symbol);
    public PartCapsule getPartCapsule(String name);
}
