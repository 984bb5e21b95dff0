/*
 * Snapshot access to a 32-register file and its recently used registers.
 */
package alridex.mips;

public interface IRegFile {
    final int NUM_REGS = 32;

    abstract boolean supportsRecentlyUsed();

    abstract int[] getRegisterValues();
    abstract int[] getRecentlyUsed();
}
