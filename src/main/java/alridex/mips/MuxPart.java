package alridex.mips;

import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

public class MuxPart extends SoftPart {
	protected int bitwidth = 8;
	protected int selection=0;
	protected int width = 1;
	public int getSelection() {
		return selection;
	}
	public String in() {
		// Select port width is log2 of width rounded up, at least 1 bit: width 4 gives 2 bits,
		// width 9 gives 4, width 1 gives 1.
		int selwidth =  Math.max(1, 32 - Integer.numberOfLeadingZeros(width - 1));
		String s = "select:" + selwidth;
		for(int i = 0; i < width; i ++) {
			s+= ", in"+ i + ":" + bitwidth;
		}
		return s;
	}
	public void initialize(String instanceName, Properties props) {
		this.instanceName = instanceName;
		if (props == null)
			;
		else {
			bitwidth = Integer.parseInt(props.getProperty("bitwidth", "8"));
			width = Integer.parseInt(props.getProperty("width", "1"));
		}
	}
	public String out() {
		return "out:"+bitwidth;
	}
	public void reset() {
	}
	public void rewind(int cycles) {
	}
	public void step(Signal[] in, Signal[] out) {
	}
	public void update(Signal[] in, Signal[] out) {
		if(in[0].isValid()) {
			selection = in[0].intValue();
			// Port 0 is the select input, so data input n sits at index n + 1.
			if (selection < width) {
				out[0] = in[selection + 1];
			} else {
				selection = -1; // no such input: nothing selected
				out[0] = new Signal(bitwidth);
			}
		} else {
			selection = 0; // choose the first one.
			out[0] = new Signal(bitwidth);
		}
	}

}
