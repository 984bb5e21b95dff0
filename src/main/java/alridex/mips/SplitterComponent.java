/*
 * Adds each output's bit range to the part's tool tip, found by summing the SplitterPart widths in
 * order.
 */
package alridex.mips;

import java.util.Iterator;

import jalderix.SSComponent;

/**
 * Component that covers a spliter. Updates the tool tip text.
 */
public class SplitterComponent extends SSComponent {

	@Override
	public void update() {
		String tip = capsule.getToolTip();
		Iterator iter = ((SplitterPart)capsule.getPart()).getOutList().iterator();
		int bit = 0;
		int i = 0;
		while(iter.hasNext()) {
			int width = ((Integer)iter.next()).intValue();		
			// For example, widths 8 then 4 give "out0 (7:0)" and "out1 (11:8)".
			tip = tip.replaceFirst("out"+i, "out"+i+" ("
					+(bit+width-1)+":"+bit+")");
			bit += width;
			i++;
		}
		this.setToolTipText(tip);
	}
    

}
