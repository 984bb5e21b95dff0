package alridex.mips;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Initializes a Mips.xml file with the values of $GP and $PC
 * that can be found in a dump file.
 */
public class MipsInitializer {
	/**
	 * Matches the symbol table line for _gp, and for main in .text, capturing the low 32 bits of
	 * the address after the ffffffff prefix.
	 */
	private static final Pattern REGEX_GP    
		= Pattern.compile("ffffffff(\\p{XDigit}{8})\\s+\\S+\\s+\\S+\\s+\\S+\\s+\\p{XDigit}{16}\\s*_gp");
	private static final Pattern REGEX_PC  
		= Pattern.compile("ffffffff(\\p{XDigit}{8})\\s+\\S+\\s+\\S+\\s+.text\\s+\\p{XDigit}{16}\\s*main");
    
    /**
     * Placeholders $$GP and $$PC in the xml. They are matched case-insensitively, and only the
     * first occurrence is replaced.
     */
    private static String REG_GP = "\\Q$$\\EGP";
    private static String REG_PC = "\\Q$$\\EPC";
    
    private static String dump;
    private static String xml;
    
    /**
     * Exits the process if _gp is missing or unparsable, so -1 is never returned.
     */
    private static long getGp() {
        long gp = -1;
        Matcher match_gp = REGEX_GP.matcher(dump);
        if ( match_gp.find() ) {
            try {
                gp = Long.parseLong(match_gp.group(1), 16);
            } catch (NumberFormatException e) {
                System.out.println("Could not convert value of $gp to a number.");
                System.exit(1);
            }
        }
        else {
            // $GP not found, exit
            System.out.println("Could not find value of $gp.");
            System.exit(1);
        }
        return gp;
    }

    private static long getPc() {
        long pc = -1;
        Matcher match_pc = REGEX_PC.matcher(dump);
        if ( match_pc.find() ) {
            try {
                pc = Long.parseLong(match_pc.group(1), 16);
            } catch (NumberFormatException e) {
                System.out.println("Could not convert address of main to a number.");
                System.exit(1);
            }
        }
        else {
            // main not found, exit
            System.out.println("Could not find address of main.");
            System.exit(1);
        }
        // main is an instruction address and must be word-aligned.
        if ( (pc & 3) != 0 ) {
            System.out.println("Invalid dump file, address of main is not aligned by 4.");
            System.exit(1);
        }

        return pc;
    }
    
    public static void main(String[] args) {
        if ( args.length < 2 ) {
            System.out.println("Usage: MipsInitializer dump-file in-xml-file out-xml-file");
            System.out.println("Example: MipsInitializer \"c:\\my files\\MyMipsProgram.dump\" \"c:\\my files\\Mips.xml\" \"c:\\my files\\MyMips.xml\"");
            System.exit(1);
        }

        File dumpFile = new File(args[0]);
        File xmlFile  = new File(args[1]);
        // The result goes to out-xml-file when it is given, so the template keeps its
        // placeholders; without it the in-xml-file itself is overwritten.
        File outFile  = (args.length > 2) ? new File(args[2]) : xmlFile;

        readFiles(xmlFile, dumpFile);
        
        // Both values are found before the xml is touched, so a failure here leaves the file
        // unchanged.
        long gp = getGp();
        long pc = getPc();
        
        // Replace previous values with new ones
        xml = Pattern.compile(REG_GP, Pattern.CASE_INSENSITIVE)
                     .matcher(xml).replaceFirst("0x" + Long.toHexString(gp));
        // The replacement, e.g. 0x10008000, holds no $ or backslash, so replaceFirst inserts it
        // literally.
        xml = Pattern.compile(REG_PC, Pattern.CASE_INSENSITIVE)
        		.matcher(xml).replaceFirst("0x" + Long.toHexString(pc));
        
        // Write outFile
        try {
            // Writes the result to args[2], or back over the xml file given as args[1] when there
            // is no third argument; the placeholders are gone from that file, so a second run over
            // it changes nothing.
            FileWriter writer = new FileWriter(outFile);
            writer.write(xml.toCharArray());
            writer.close();
        } catch (IOException e) {
            System.out.println("Could not write to xml file.");
            System.exit(1);
        }
    }

    /**
     * Reads each file whole into a string sized from its length; any failure exits the process.
     */
    private static void readFiles(File xmlFile, File dumpFile) {
        // Read xml file
        try {
            FileReader reader = new FileReader(xmlFile);
            char[] chars = new char[(int)xmlFile.length()];
            xml = new String(chars, 0, reader.read(chars));
            reader.close();
        }
        catch (FileNotFoundException e) {
            System.out.println("Could not find xml file");
            System.exit(1);
        } catch (IOException e) {
            System.out.println("Could not open xml file");
            System.exit(1);            
        }
        
        // Read dump file
        try {
            FileReader reader = new FileReader(dumpFile);
            char[] chars = new char[(int)dumpFile.length()];
            dump = new String(chars, 0, reader.read(chars));
            reader.close();
        }
        catch (FileNotFoundException e) {
            System.out.println("Could not find dump file");
            System.exit(1);
        } catch (IOException e) {
            System.out.println("Could not open dump file");
            System.exit(1);            
        }
    }
}
