package jalderix;

import javax.swing.JToolTip;

/**
 * Tooltip that shows each '\n'-separated line of its text on its own line, by handing Swing the
 * text as HTML lines.
 */
public class JMultiLineToolTip extends JToolTip {
    public void setTipText(String text) {
        if (text != null) {
            StringBuffer sb = new StringBuffer("<html>");
            String[] lines = text.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    sb.append("<br>");
                }
                sb.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
            text = sb.append("</html>").toString();
        }
        super.setTipText(text);
    }
}
