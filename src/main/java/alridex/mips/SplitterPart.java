package alridex.mips;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

/**
 *  Splits a bus into several.
 *  
 *  Accepts an arbitrary number of outputs (up to arbitrary greedyness of the used machine).
 *  Naming convention is out0, out1, out2, ...
 *  
 *  out0 takes the least significant bits, each following output the next higher bits.
 *
 */
public class SplitterPart extends SoftPart  {
	
	private int inWidth;

	/**
	 * Integer widths in port order; out0 holds the lowest bits.
	 */
	private List outList = new LinkedList();

	/**
	 * @return a <code>List</code> with the outputs of this part. The only meaningful method 
	 * to call on this <code>List</code> is <code>iterator()</code>, as the object itself consists 
	 * of a <code>Integer</code>s only.
	 */
	public List getOutList() {
		return outList;
	}

	public String in() {
		return "in:" + inWidth;
	}

	public void initialize(String instanceName, Properties props) {
		super.initialize(instanceName, props);
		int i = 0;
		
		// collect "out"-properties until the first missing index.
		String s = props.getProperty("out" + i);
		// Collection stops at the first missing index, so "out2" without "out1" is left over and
		// rejected as unknown.
		while(s != null)
		{
			props.remove("out"+i);
			try {
				Integer width = new Integer(s);
				if(width.intValue() < 1)
				{
					throwGeneralException("Out ports may not have a bitwidth less than 1");
				}
				this.outList.add(width);
				// The input width is the sum of all output widths.
				this.inWidth += width.intValue();
				
			} catch(NumberFormatException e) {
				throwGeneralException("Could not parse bitwidth of 'out"+i+"'");
			}

			s = props.getProperty("out" + ++i);
		}
		if(outList.size()==0) {
			this.throwMissingProperty("out0");
		} else if(props.size() != 0) {
			throwUnknownProperties();
		}
		
	}

	public String out() {
		StringBuffer s = new StringBuffer();
		int i=0;
		Iterator iter = outList.iterator();
		while(iter.hasNext())
		{
			Integer width = (Integer)iter.next();
			s.append("out");
			s.append(i++);
			s.append(':');
			s.append(width.intValue());
			if(iter.hasNext())
				s.append(", ");
		}
		return s.toString();
	}

	public void update(Signal[] in, Signal[] out) {
		Iterator iter = outList.iterator();
		int shift = 0;
		int i = 0;
		while(iter.hasNext())
		{
			int width = ((Integer)iter.next()).intValue();
			if (in[0].isValid())
			{
				// Shifts the input so this output's lowest bit lands at bit 0. Example: widths 8,
				// 24 take bits 7..0 and then 31..8.
				out[i] = new Signal(width, in[0].shiftRight(shift));
				shift = shift + width;
			}
			else
			{
				// An invalid input yields a fresh Signal on every output.
				out[i] = new Signal(width);
			}
			i++;
		}
	}
}
