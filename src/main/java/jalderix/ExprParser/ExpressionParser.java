package jalderix.ExprParser;

/**
 * Recursive descent parser for watch and breakpoint expressions. Loosest first:
 * 
 * <pre>
 * or      := and ( '||' and )*
 * and     := compare ( '&amp;&amp;' compare )*
 * compare := sum [ ( '==' | '&lt;' | '&gt;' ) sum ]
 * sum     := product ( ( '+' | '-' ) product )*
 * product := primary ( ( '*' | '/' | '%' ) primary )*
 * primary := DECINTEGER | HEXINTEGER | 'cycle' | IDENTIFIER '.' ( IDENTIFIER | DECINTEGER )
 *          | '(' or ')'
 * </pre>
 * 
 * The root is a BooleanExpr when the top operator is || &amp;&amp; == &lt; or &gt;, else a WatchExpr.
 */
public class ExpressionParser implements ExpressionParserTokens {
	public Expr exprTree = null;

	protected ExpressionLexer lex;

	// code of the current token
	protected int token;

	public ExpressionParser(ExpressionLexer lex) {
		this.lex = lex;
	}

	/**
	 * Parses the whole text into exprTree and returns true, or throws ParserException.
	 */
	public boolean parse() {
		token = lex.nextToken();
		Expr e = or();
		if (token != ENDINPUT) {
			expected("an operator or the end of the expression");
		}
		if (e instanceof BinExpr && isBoolean(((BinExpr) e).operation)) {
			exprTree = new BooleanExpr(e);
		} else {
			exprTree = new WatchExpr(e);
		}
		return true;
	}

	/**
	 * The 0-based index in the text where parsing stopped.
	 */
	public int getColumn() {
		return lex.getColumn();
	}

	private boolean isBoolean(int op) {
		return op == BinExpr.OR || op == BinExpr.AND || op == BinExpr.EQUAL
				|| op == BinExpr.LESSER || op == BinExpr.GREATER;
	}

	private Expr or() {
		Expr e = and();
		while (token == OR) {
			token = lex.nextToken();
			e = new BinExpr(e, and(), BinExpr.OR);
		}
		return e;
	}

	private Expr and() {
		Expr e = compare();
		while (token == AND) {
			token = lex.nextToken();
			e = new BinExpr(e, compare(), BinExpr.AND);
		}
		return e;
	}

	private Expr compare() {
		Expr e = sum();
		int op;
		if (token == EQUALS) {
			op = BinExpr.EQUAL;
		} else if (token == LESSER) {
			op = BinExpr.LESSER;
		} else if (token == GREATER) {
			op = BinExpr.GREATER;
		} else {
			return e;
		}
		token = lex.nextToken();
		return new BinExpr(e, sum(), op);
	}

	private Expr sum() {
		Expr e = product();
		while (token == '+' || token == '-') {
			int op = (token == '+') ? BinExpr.PLUS : BinExpr.MINUS;
			token = lex.nextToken();
			e = new BinExpr(e, product(), op);
		}
		return e;
	}

	private Expr product() {
		Expr e = primary();
		while (token == '*' || token == '/' || token == '%') {
			int op = (token == '*') ? BinExpr.MULTIPLY : (token == '/') ? BinExpr.DIVIDE : BinExpr.MOD;
			token = lex.nextToken();
			e = new BinExpr(e, primary(), op);
		}
		return e;
	}

	private Expr primary() {
		Expr e = null;
		switch (token) {
		case DECINTEGER:
			e = new DecExpr(lex.getText());
			break;
		case HEXINTEGER:
			e = new HexExpr(lex.getText());
			break;
		case CYCLE:
			e = new GlobalExpr(GlobalExpr.CYCLE);
			break;
		case IDENTIFIER:
			String part = lex.getText();
			token = lex.nextToken();
			if (token != SEPARATOR) {
				expected("'.' after the part name '" + part + "'");
			}
			token = lex.nextToken();
			if (token != IDENTIFIER && token != DECINTEGER) {
				expected("a port name after '" + part + ".'");
			}
			e = new PortExpr(part, lex.getText());
			break;
		case '(':
			token = lex.nextToken();
			e = or();
			if (token != ')') {
				expected("')'");
			}
			break;
		default:
			expected("a number, cycle, part.port or '('");
		}
		token = lex.nextToken();
		return e;
	}

	private void expected(String what) {
		String found = (token == ENDINPUT) ? "the end of the expression" : "'" + lex.getText() + "'";
		throw new ParserException("Expected " + what + " at column " + getColumn() + " but found "
				+ found);
	}
}
