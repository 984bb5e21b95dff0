/*
 * Parses and evaluates one fixed expression without a simulator, prints the outcome to standard
 * output, then opens a frame holding an empty WatchList for trying expressions by hand.
 */
package jalderix.ExprParser;

import java.io.StringReader;

import javax.swing.JFrame;

public class ParserTest extends JFrame {
	WatchList wl=null;
	
	public ParserTest() {
		StringReader sr = new StringReader("1 == (1+0x1) || 2 < 1");
		ExpressionLexer lex = new ExpressionLexer(sr);
		ExpressionParser parse = new ExpressionParser(lex);
		try {
			if (parse.parse()) {
				System.out.println("Parsing was successfull");
				int result = 0;
				try {
					// A null simulator works here only because the expression has no port or
					// global references; those nodes throw when no simulator is given.
					result = parse.exprTree.eval(null);
					System.out.println("Result = "+result);
				} catch (Exception ex1) {
					System.out.println("Evaluation failed: " + ex1.toString());
				}
			} else {
				System.out.println("Parse error at line: "+lex.getLine()+"("+lex.getColumn()+")");
			}
		} catch (ParserException ex) {
			System.out.println(ex.toString());
		}
		wl = new WatchList();
		getContentPane().add(wl);
	}
	
	public static void main(String args[]) {
		ParserTest pt = new ParserTest();
		pt.setSize(200,400);
		pt.show();
	}

}
