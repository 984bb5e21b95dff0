/*
 * Read access to a memory part: instruction address, words and reader.
 */
package alridex.mips;

import java.io.Reader;

public interface IMemory {
    abstract long getInstructionAddress();
    abstract int getMemoryContent(long address);
    abstract Reader getReader();
}
