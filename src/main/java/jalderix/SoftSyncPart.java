package jalderix;

/**
 * A SoftPart whose outputs change only at the clock edge (step).
 */
public abstract class SoftSyncPart extends SoftPart {
    // Gives the current outputs.
    public abstract void getOutput(Signal[] out);
}
