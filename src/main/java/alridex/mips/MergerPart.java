/*
 * Concatenates the bit fields of several input signals into one wider output. initialize reads
 * widths from consecutive properties in0, in1, ... and sums them into outWidth, and in() publishes
 * the same list as ports. update places in0 in the lowest bits and shifts each later input above
 * the previous ones.
 */
package alridex.mips;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

public class MergerPart extends SoftPart {
    /**
     * The Integer widths of the inputs in port order. Its size sets the number of ports declared
     * by in().
     */
    private List inList = new LinkedList();
    private int  outWidth;
    
    /**
     * Builds the port list, e.g. widths 4 and 2 give "in0:4, in1:2".
     */
    public String in() {
        StringBuffer s = new StringBuffer();
        
        int i = 0;
        Iterator iter = inList.iterator();
        while ( iter.hasNext() ) {
            Integer width = (Integer)iter.next();
            s.append("in");
            s.append(i++);
            s.append(':');
            s.append(width.intValue());
            if ( iter.hasNext() )
                s.append(", ");
        }
        
        return s.toString();
    }
    
    public void initialize(String instanceName, Properties properties) {
        super.initialize(instanceName, properties);
        
        int i = 0;
        String s;
        
        s = properties.getProperty("in" + i);
        // Reading stops at the first missing index, so in0, in1 and in3 without in2 leave in3
        // behind, and the check below reports it as unknown.
        while ( s != null ) {
            properties.remove("in" + i);
            try {
                Integer width = new Integer(s);
                if ( width.intValue() < 1 )
                    throwGeneralException("Ports may not have a bitwidth less than 1");
                inList.add(width);
                outWidth += width.intValue();
            } catch (NumberFormatException e) {
                throwGeneralException("Could not get bitwidth of in" + i);
            }
            s = properties.getProperty("in" + (++i));
        }
        
        if ( inList.size() == 0 )
            throwMissingProperty("in0");
        else if ( properties.size() > 0 )
            throwUnknownProperties();        
    }
    
    public String out() {
        return "out:" + outWidth;
    }
    
    /**
     * With in0 = 3 (width 4) and in1 = 1 (width 2), the result is 1<<4 | 3 = 0x13 at width 6.
     */
    public void update(Signal[] in, Signal[] out) {
        BigInteger  o = BigInteger.valueOf(0);
        int         shift = 0;
        for ( int i = 0; i < in.length; i++ ) {
            // A single invalid input makes the whole output a signal of outWidth created without a
            // value.
            if ( !in[i].isValid() ) {
                out[0] = new Signal(outWidth);
                return;
            }
            o = o.or(in[i].shiftLeft(shift));
            shift += in[i].getWidth();
        }
        out[0] = new Signal(outWidth, o);
        // After a full pass, the summed input widths must equal the width computed in initialize.
        if ( outWidth != shift )
            throw new RuntimeException("MergerPart error!");
    }
}
