/*
 * Simulates a byte-addressed MIPS memory whose contents come from a text dump containing a "SYMBOL
 * TABLE:" section followed by hex memory lines. initialize reads the whole dump once and walks one
 * reader through it: findSymbolTable, parseSymbolTable, createSegments, then initializeMemory,
 * which needs the segments to exist already. It then adds an optional stack segment and snapshots
 * every segment so that reset can restore it. The segments live in a TreeMap keyed by ranges, and
 * each lookup passes a one-address key. update serves an instruction fetch port and a data port
 * that writes before it reads.
 */
package alridex.mips;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalderix.Signal;
import jalderix.SoftPart;

public class MemoryPart extends SoftPart implements IMemory {
    /**
     * Indices into the in array of update, matching the port order returned by in(): instrAddr 0,
     * dataAddr 1, inData 2, writeEnable 3, readEnable 4.
     */
    private static final int            IN_READ_ENABLE  = 4; 
	private static final int            IN_WRITE_ENABLE = 3;
    private static final String         PROP_FILENAME   = "filename";
    private static final String         PROP_STACK      = "stack";

    /**
     * Codes for the 3-bit readEnable port. update matches the incoming signal against these with
     * equals, and any other enabled code makes it throw.
     */
    public static final Signal READ_B      = new Signal(3, 1);
    public static final Signal READ_DISABLE      = new Signal(3, 0);
    public static final Signal READ_H      = new Signal(3, 3);
    public static final Signal READ_UB      = new Signal(3, 2);
    public static final Signal READ_UH      = new Signal(3, 4);
    public static final Signal READ_W      = new Signal(3, 5);
    /**
     * Codes for the 2-bit writeEnable port. An enabled code that matches none of these leaves
     * memory unchanged.
     */
    public static final Signal WRITE_DISABLE = new Signal(2, 0);
    public static final Signal WRITE_B      = new Signal(2, 1);
    public static final Signal WRITE_H      = new Signal(2, 2);
    public static final Signal WRITE_W      = new Signal(2, 3);
    private static final Signal SIG_ZERO_32B = new Signal(32, 0);
    
    /**
     * Whole dump file as characters, kept so that getReader can hand out fresh readers over it
     * after initialize.
     */
    private char[]                      dumpFile;
    /**
     * Last instruction fetch address, stored as an unsigned 32-bit value. It stays -1 until update
     * sees a valid instrAddr, and reset sets it back to -1.
     */
    private long instrAddr;
    /**
     * Segment to itself. Overlapping segments compare equal under Segment.compareTo, so putting
     * one that overlaps an existing entry replaces that entry's value instead of adding a new key.
     */
    private SortedMap			memory = new TreeMap();

    public MemoryPart() {
        super();
        instrAddr = -1;
    }
    
    /**
     * Each entry is {address, flag column, section, name} from parseSymbolTable. A segment runs
     * from a qualifying symbol's address up to one byte before the address of the next symbol in
     * the list, whatever that next symbol is.
     */
    private void createSegments(ArrayList symbolTable) {
        for ( int i = 0; i < symbolTable.size(); i++ ) {
            String[] s = (String[])symbolTable.get(i);
            // Only "d" symbols of the .text, .data and .sdata sections get a segment
            if ( s[1] == null || !s[1].equals("d") || s[2] == null || 
                    !(s[2].equals(".text") || s[2].equals(".data") || s[2].equals(".sdata")) )
                continue;

            // Get start/end addresses for the segment
            long start = 0, end = 0;
            try {
                // Addresses have 16 hex digits and only the low 8 are kept, e.g.
                // "ffffffff00400000" gives 0x400000.
                start = Long.parseLong(s[0].substring(8), 16);            
                // A qualifying symbol in the last row has no successor and ends in the "Wrong
                // format" exception. If the next row is at 0x400100, the segment is
                // 0x400000..0x4000ff, which is 256 bytes.
                String[] next = (String[])symbolTable.get(i + 1);
                end = Long.parseLong(next[0].substring(8), 16) - 1;
            } catch (NumberFormatException e) {
                throwGeneralException("Could not parse address in symbol table.");
            } catch (IndexOutOfBoundsException e) {
                throwGeneralException("Wrong format of symbol table.");
            }
            
            if ( start <= end ) { // otherwise segment is empty
            	Segment seg = new Segment(start, end);
            	memory.put(seg, seg);
            }
        }
    }
    
    /**
     * Consumes lines up to and including "SYMBOL TABLE:", which leaves the shared reader
     * positioned on the first symbol row for parseSymbolTable.
     */
    private void findSymbolTable(BufferedReader reader, String filename) {
        // Find line "SYMBOL TABLE:"
        String line = null;
        try {
            do {
                line = reader.readLine();
            } while ( line != null && !line.equals("SYMBOL TABLE:") );
        } catch (IOException e) {
            throwGeneralException("Could not read from '" + filename + "'", e);
        }
        if (line == null)
            throwGeneralException("Could not find line 'SYMBOL TABLE:' in '" + filename + "'");
    }
    public long getInstructionAddress() {
		return instrAddr;
	}
    
    /**
     * Returns 0 for an address outside every segment. Inside a segment, Segment.getInt requires a
     * 4-aligned address with all four bytes in range, or it throws.
     */
    public int getMemoryContent(long address){
    	// search in memory
	    Segment s;
	    Address addr = new Address(address);
	    s = (Segment)memory.get(addr);
	    if(s != null)
	    	return s.getInt(address);
	    else return 0;
    }
	/**
	 * Each call returns a new reader over the stored characters, so callers can read the dump
	 * independently.
	 */
	public Reader getReader() {
		return new CharArrayReader(dumpFile);
	}
    /**
     * The symbol must be a decimal address. An address outside every segment reads as 0.
     */
    public synchronized Object getSymbolValue(String s) {
    	 
    	long addr=-1;
    	try {
    		// try to parse as address
    		addr = Long.parseLong(s);
    		
    	} catch (NumberFormatException e) {
    		throwUnknownSymbol(s + " is not a memory address");
    	}
    	
    	// search in memory
	    Segment seg;
	    seg = (Segment)memory.get(new Address(addr));
	    if(seg == null)
	    	return new Integer(0);
	    // The access width follows the alignment: 8 reads a word, 6 a sign-extended halfword, and
	    // 5 a sign-extended byte.
	    if((addr & 3) == 0)
	    	return new Integer(seg.getInt(addr));
	    else if((addr & 1) == 0)
	    	return new Integer(seg.getShort(addr));
	    else 
	    	return new Integer(seg.getByte(addr));
    }
    
    public String in() {
        return "instrAddr:32, dataAddr:32, inData:32, writeEnable:2, readEnable:3";
    }
    
    /**
     * The order of these steps matters, because each one continues from where the previous one
     * left the single reader over dumpFile.
     */
    public void initialize(String instanceName, Properties properties) {
        super.initialize(instanceName, properties);

        // Get filename
        String filename = properties.getProperty(PROP_FILENAME);
        // Each recognised property is removed once read, so anything still present at the final
        // size check is reported as unknown.
        properties.remove(PROP_FILENAME);
        if ( filename == null )
            throwMissingProperty("Property 'filename' required");
        
        // File as char array
        File file = new File(filename);
        // The buffer is sized from file.length(), which is a byte count, so it can be larger than
        // the number of characters actually read.
        dumpFile = new char[(int)file.length()];
        try {
            Reader reader = new FileReader(file);
            reader.read(dumpFile);
            reader.close();
        } catch (FileNotFoundException e) {
            throwGeneralException("File '" + filename + "' not found.");
        } catch (IOException e) {
            throwGeneralException("Could not read from file '" + filename + "'", e);
        }
        
        BufferedReader reader 
            = new BufferedReader(new CharArrayReader(dumpFile));

        
        // Find line "SYMBOL TABLE:"
        findSymbolTable(reader, filename);
        
        // Parse symbol table
        ArrayList symbolTable = parseSymbolTable(reader, filename);

        // Segments have to exist before initializeMemory, which throws for any dump line whose
        // address lies outside them.
        createSegments(symbolTable);

        initializeMemory(reader, filename);

        // Create stack area
        String stack = properties.getProperty(PROP_STACK);
        properties.remove(PROP_STACK);
        if ( stack == null ) {
            System.out.println("Warning: MemoryPart should have a 'stack' property.");
        }
        else {
            // The expected form is "begin, length", with optional spaces around the comma. Each
            // number may use a 0x, # or leading-0 prefix, as in Long.decode.
            String[] stackInfo = stack.split("\\s*,\\s*");
            if ( stackInfo.length != 2 )
                throwGeneralException("Property 'stack' has invalid format.");
            
            long beginAddr = -1, length = -1;
            try {
                // Use Base 8, 10 or 16 depending on prefix, like 
                // the Integer.decode()
                beginAddr = Long.decode(stackInfo[0]);
                length = Long.decode(stackInfo[1]); 
            } catch (NumberFormatException e) {
                throwGeneralException("Property 'stack' has invalid format.");
            }
            
            // Rejects negative numbers and stacks that would extend past the 32-bit address space.
            if ( beginAddr < 0 || length < 0 || (beginAddr + length) > (0xffffffffl) )
                throwGeneralException("The numbers of property 'stack' is invalid.");

            // The end address is inclusive, so the stack holds length+1 zeroed bytes; begin 0x1000
            // with length 16 covers 0x1000..0x1010. It is added after initializeMemory, so dump
            // lines cannot fill it.
            Segment seg = new Segment(beginAddr, beginAddr + length);
            memory.put(seg, seg);
        }
        
        // Check that no other properties remain
        if ( properties.size() > 0 )
            throwUnknownProperties();

        // Keep the loaded contents for reset
        Iterator iter = memory.values().iterator();
        // The snapshot is taken after the stack is added, so reset brings the stack back to all
        // zeros and the dump sections back to their loaded values.
        while ( iter.hasNext() ) {
            Segment seg = (Segment)iter.next();
            seg.initial = (byte[])seg.data.clone();
        }
    }
    
    /**
     * Reads the remaining lines after the symbol table. Lines that do not match the pattern, such
     * as headers and disassembly labels, are skipped.
     */
    private void initializeMemory(BufferedReader reader, String filename) {
        // Initialize the memory with the dump

        // Represented as memory lines, e.g.
        //
        // ffffffff00400000: 24040005 addiu $4 $0 0x00000005
        //
        // 0x00400000 is the address
        // 0x24040005 is the memory value
        Pattern p = Pattern.compile("^ffffffff(\\p{XDigit}{8}):\\s*(\\p{XDigit}{8})");

        String s;
        try {
            while ( (s = reader.readLine()) != null ) {
                Matcher m = p.matcher(s);
                if ( m.find() ) {
                    // In "ffffffff00400000: 24040005 ...", group 1 gives address 0x400000 and
                    // group 2 gives the word 0x24040005.
                    long addr = Long.parseLong(m.group(1), 16);
                    long data = Long.parseLong(m.group(2), 16);
                    Segment seg = (Segment)memory.get(new Address(addr));
                    if (seg == null)
                        throwGeneralException("Address 0x" + m.group(1) + " in '" + filename
                                + "' lies outside every section of the symbol table");
                    // Words are stored big-endian and must be 4-aligned, so an unaligned address
                    // in the dump raises an exception.
                    seg.setInt(addr, data);
                }
            }
        } catch (IOException e) {
            throwGeneralException("Could not read from file '" + filename + "'", e);
        } catch (NumberFormatException e) {
            throwGeneralException("Could not convert a hex string to a number");
        }
    }


    public String out() {
        return "instr:32, outData:32";
    }

    /**
     * Back to the contents read from the dump, with an empty stack.
     */
    public synchronized void reset() {
        // Copies each snapshot into place, so later writes never change the snapshot itself.
        Iterator iter = memory.values().iterator();
        while ( iter.hasNext() ) {
            Segment seg = (Segment)iter.next();
            seg.data = (byte[])seg.initial.clone();
        }
        instrAddr = -1;
    }

    /**
     * Collects one {address, flag, section, name} array per row until the first blank line or the
     * end of input. A row that does not fit the pattern aborts with a syntax error.
     */
    private ArrayList parseSymbolTable(BufferedReader reader, String filename) {
        String line;
        ArrayList list = new ArrayList(10);
        try {
            while ( (line = reader.readLine()) != null ) {
                // End of Symbol Table is an empty line
                if ( line.trim().equals("") )
                    break;

                // Group 1 is the 16-digit address. The first token after it is skipped, and groups
                // 2 and 3 are the next two tokens (flag and section). After a 16-digit size field,
                // group 4 is the name, which may be empty.
                Pattern p = Pattern.compile("^(\\p{XDigit}{16})\\s+\\S+\\s+(\\S+)\\s+(\\S+)\\s+\\p{XDigit}{16}?\\s*(\\S*)");
                Matcher m = p.matcher(line);
                if ( !m.find() )
                    throwGeneralException("Syntax error in symbol table of file '" + filename + "'");
                String[] s = { m.group(1), m.group(2), m.group(3), m.group(4) };
                list.add(s);
            }
        } catch (IOException e) {
            throwGeneralException("Could not read from '" + filename + "'", e);  
        }

        return list;
    }

    /**
     * The write happens before the reads, so a read of the same address in the same call sees the
     * new value. out[0] is the instruction word and out[1] is the data word.
     */
    public synchronized void update(Signal[] in, Signal[] out){
        // Writing to Memory
        if (in[1].isValid() && in[2].isValid() && in[IN_WRITE_ENABLE].isValid() && !in[IN_WRITE_ENABLE].equals(WRITE_DISABLE)) {
            Segment s;
        	int addr = in[1].intValue();
            // Signals carry signed ints, so negative values are mapped back to unsigned 32-bit
            // addresses: -4 becomes 0xFFFFFFFC.
            long dataAddr = (addr < 0) ? 0x100000000L + addr : addr;
            Address a = new Address(dataAddr);
            s = (Segment)memory.get(a);
            if(s != null){ // found segment
            	if (in[IN_WRITE_ENABLE].equals(WRITE_B)) {
                    // sign extension
                    int data = in[2].intValue();
                	// Only the low byte is kept and then made signed so that setByte's range check
                	// passes: 0x1FF gives 0xFF, which is 255 and becomes -1.
                	data = data & 0xFF;
                	if(data > Byte.MAX_VALUE)
                		data = data - 256;
                	s.setByte(dataAddr, data);
                } 
                else if (in[IN_WRITE_ENABLE].equals(WRITE_H)) {
                 // sign extension
                    int data = in[2].intValue();
                    // Likewise for halfwords: 0x18000 gives 0x8000, which is 32768 and becomes
                    // -32768.
                    data = data & 0xFFFF;
                	if(data > Short.MAX_VALUE)
                		data = data - 65536;

                	s.setShort(dataAddr, data);
                } 
                else if(in[IN_WRITE_ENABLE].equals(WRITE_W)) {
                    int data = in[2].intValue();
                    s.setInt(dataAddr, data);
                }
            }else{
            	throwGeneralException("Tried to write in uninitialized memory.");
            }
        }
        // Reading from Memory
        if (in[0].isValid()) {
	    	int addr = in[0].intValue();
        	// Stored here so that getInstructionAddress reports the most recent fetch address.
        	this.instrAddr = (addr < 0) ? 0x100000000L + addr : addr;
	        Address a = new Address(instrAddr);
	        Segment s;
	        s = (Segment)memory.get(a);
	        if(s != null){
	        	out[0] = new Signal(32, s.getInt(instrAddr));
	        	}
	        else {
	        	// A fetch outside every segment yields zero instead of an error.
	        	out[0] = SIG_ZERO_32B;
	        }
	    }else
	        out[0] = new Signal(32);
    	
        // Both the data address and readEnable must be valid before anything is read. Otherwise
        // out[1] becomes a 32-bit signal created without a value.
        if (in[1].isValid() && in[IN_READ_ENABLE].isValid()) {
        	
        	if(in[IN_READ_ENABLE].equals(READ_DISABLE)){
	        	out[1] = SIG_ZERO_32B;
        	}else{
		        Segment s;
            	int addr = in[1].intValue();
                long dataAddr = (addr < 0) ? 0x100000000L + addr : addr;
                Address a = new Address(dataAddr);
		        s = (Segment)memory.get(a);
		        if(s != null){ // found segment
	                if (in[IN_READ_ENABLE].equals(READ_B)) {
	                	byte val = s.getByte(dataAddr);
	                    // The byte is sign-extended, so a stored 0xFF reads as -1.
	                    out[1] = new Signal(32, val);
	                }
	                else if (in[IN_READ_ENABLE].equals(READ_UB)) {
                    	byte val = s.getByte(dataAddr);
                        // Masking gives the unsigned form, so 0xFF reads as 255.
                        out[1] = new Signal(32, val & 0xff);
                    }
	                else if (in[IN_READ_ENABLE].equals(READ_H)) {
	                	short val = s.getShort(dataAddr);
                        	out[1] = new Signal(32, val);
	                }else if (in[IN_READ_ENABLE].equals(READ_UH)) {
	                	short val = s.getShort(dataAddr);
	                	out[1] = new Signal(32, val & 0xffff);
	                } else if(in[IN_READ_ENABLE].equals(READ_W)) {
	                	int val = s.getInt(dataAddr);
	                	out[1] = new Signal(32, val);
	                } else{
	                	throwGeneralException("Invalid input value on readEnable port: " + in[IN_READ_ENABLE].toString() );
	                }
	            } else {
	            	// outside every segment, read as zero like an instruction fetch
	            	out[1] = SIG_ZERO_32B;
	            }
        	}
        }
        else
            out[1] = new Signal(32);

    }

    /**
     * A contiguous address range backed by a byte array, with startAddr as offset 0. It is used as
     * both key and value in memory.
     */
    private class Segment implements Comparable {
        private long        startAddr;
        // endAddr is inclusive
        private long        endAddr;
        private byte        data[];
        // The contents after initialize
        private byte        initial[];
        
        public Segment(long start, long end) {
            startAddr = start;
            endAddr = end;
            data = new byte[(int)(endAddr - startAddr + 1)];
        }
        
        // Implements Comparable
        public int compareTo(Object obj) {
            // Segment against Segment: ranges that do not overlap order by position, and any
            // overlap counts as equal.
            if ( obj instanceof Segment ) {
                Segment s = (Segment)obj;
                if ( this.getEndAddress() < s.getStartAddress() )
                    return -1;
                else if ( this.getStartAddress() > s.getEndAddress() )
                    return 1;
                else
                    return 0;
            } else {
                Address a = (Address)obj;
                if ( this.getEndAddress() < a.getAddress() )
                    return -1;
                else if ( this.getEndAddress() > a.getAddress() )
                    return 1;
                else
                    return 0;
            }
        }
        
        public byte getByte(long addr) {
            if ( addr < startAddr || addr > endAddr )
                throwGeneralException("Address out of range.");
            // Bounds are checked against the inclusive range before the address is turned into an
            // array offset.
            return data[(int)(addr-startAddr)];
        }
        
        public long getEndAddress() {
            return endAddr;
        }

        /**
         * Both endpoints of the 4-byte word must lie inside the segment, and the address must be a
         * multiple of 4.
         */
        public int getInt(long addr) {
            if ( addr < startAddr || addr+3 > endAddr)
                throwGeneralException("Address out of range.");
            else if ( (addr & 3) != 0) {
                throwGeneralException("Tried to read unaligned int at " + addr);
            }
            
            // Big-endian assembly. Each byte is promoted with its sign, so it is masked to its own
            // 8 bits; bytes 24 04 00 05 give 0x24040005.
            return (((data[(int)(addr-startAddr)] << 24) & 0xff000000)  |
		((data[(int)(addr-startAddr)+1] << 16) 	& 0x00ff0000)  |
		((data[(int)(addr-startAddr)+2] << 8 ) 	& 0x0000ff00)  |
		( data[(int)(addr-startAddr)+3]        	& 0x000000ff));
        }
        
        public short getShort(long addr) {
            if ( addr < startAddr || addr+1 > endAddr)
                throwGeneralException("Address out of range.");
            else if ( (addr & 1) != 0 ) {
                throwGeneralException("Tried to read unaligned short at " + addr);
            }
            // The high byte is left unmasked so that its sign carries into the short. The low byte
            // is masked so that it cannot set the upper bits.
            return (short)((data[(int)(addr-startAddr)] << 8) |
		(data[(int)(addr-startAddr)+1] & 0xff));
        }
        
        public long getStartAddress() {
            return startAddr;
        }
        
        /**
         * The value must already be a signed byte in -128..127, and the low 8 bits are stored.
         */
        public void setByte(long addr, long value) {
            if ( addr < startAddr || addr > endAddr )
                throwGeneralException("Segment address out of range.");
            else if ( value < Byte.MIN_VALUE || value > Byte.MAX_VALUE )
                throwGeneralException("Data out of range.");
            
            if(value > Byte.MAX_VALUE)
            value = 256 -value;
            data[(int)(addr-startAddr)] = (byte)value;
        }

		public void setInt(long addr, long value) {
            if ( addr < startAddr || addr+3 > endAddr)
                throwGeneralException("Segment address out of range.");
            else if ( (addr & 3) != 0) {
                throwGeneralException("Tried to write unaligned int at " + addr);
            }else if(value < Integer.MIN_VALUE || value > 0xFFFFFFFFl)
                throwGeneralException("Data out of range.");

            // Values from 0x80000000 to 0xFFFFFFFF are moved down by 2^32, so 0xFFFFFFFF is stored
            // as -1. Both signed and unsigned 32-bit values are therefore accepted.
            if(value > Integer.MAX_VALUE)
            value = (-0xFFFFFFFFL -1+value);

            // Most significant byte goes at the lowest address (big-endian), matching getInt.
            data[(int)(addr-startAddr)+0] = (byte)(value>>24);
            data[(int)(addr-startAddr)+1] = (byte)(value>>16);
            data[(int)(addr-startAddr)+2] = (byte)(value>>8);
            data[(int)(addr-startAddr)+3] = (byte)(value>>0);
		}

		public void setShort(long addr, long value) {
            if ( addr < startAddr || addr+1 > endAddr)
                throwGeneralException("Segment address out of range.");
            else if ( (addr & 1) != 0) {
                throwGeneralException("Tried to write unaligned short at " + addr);
            }else if ( value < Short.MIN_VALUE || value > Short.MAX_VALUE )
                throwGeneralException("Data out of range.");

            if(value > Short.MAX_VALUE)
            value = value - 65536;

            // High byte first, matching getShort.
            data[(int)(addr-startAddr)+0] = (byte)(value >> 8);
            data[(int)(addr-startAddr)+1] = (byte)(value >> 0);
		}
    }

    /**
     * A single-address key used to look up the segment that contains an address.
     */
    private static class Address implements Comparable {
        private long address;
        
        public Address(long addr) {
            address = addr;
        }
        
        // Implements Comparable
        public int compareTo(Object obj) {
            // Against a Segment, 0 means the address lies within start..end inclusive; this is the
            // case that TreeMap.get uses to find the containing segment.
            if ( obj instanceof Segment ) {
                Segment s = (Segment)obj;
                if ( this.getAddress() < s.getStartAddress() )
                    return -1;
                else if ( this.getAddress() > s.getEndAddress() )
                    return 1;
                else
                    return 0;
            } else {
                Address a = (Address)obj;
                if ( this.getAddress() < a.getAddress() )
                    return -1;
                else if ( this.getAddress() > a.getAddress() )
                    return 1;
                else
                    return 0;
            }
        }

        public long getAddress() {
            return address;
        }
    } 
}
