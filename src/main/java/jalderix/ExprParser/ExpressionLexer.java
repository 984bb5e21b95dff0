package jalderix.ExprParser;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits an expression into tokens. nextToken returns the codes of ExpressionParserTokens; the
 * single characters ( ) + - * / % are returned as their own character codes.
 */
public class ExpressionLexer implements ExpressionParserTokens {
	protected String text;

	// index of the next character to read
	protected int pos = 0;

	// index where the last token starts, and its line (1 based)
	protected int start = 0;

	protected int line = 1;

	public ExpressionLexer(Reader in) {
		StringBuffer sb = new StringBuffer();
		try {
			int c;
			while ((c = in.read()) != -1) {
				sb.append((char) c);
			}
		} catch (IOException ex) {
			throw new ParserException("Can't read the expression: " + ex.getMessage());
		}
		text = sb.toString();
	}

	/**
	 * Reads the next token and returns its code. A character that starts no token throws
	 * ParserException.
	 */
	public int nextToken() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			if (text.charAt(pos) == '\n') {
				line++;
			}
			pos++;
		}
		start = pos;
		if (pos >= text.length()) {
			return ENDINPUT;
		}
		char c = text.charAt(pos);
		if (c == '0' && pos + 1 < text.length()
				&& (text.charAt(pos + 1) == 'x' || text.charAt(pos + 1) == 'X')) {
			pos += 2;
			while (pos < text.length() && Character.digit(text.charAt(pos), 16) >= 0) {
				pos++;
			}
			if (pos == start + 2) {
				throw new ParserException("Expected hex digits after '0x' at column " + start);
			}
			return HEXINTEGER;
		}
		if (c >= '0' && c <= '9') {
			while (pos < text.length() && text.charAt(pos) >= '0' && text.charAt(pos) <= '9') {
				pos++;
			}
			return DECINTEGER;
		}
		if (isIdentifierChar(c)) {
			while (pos < text.length() && isIdentifierChar(text.charAt(pos))) {
				pos++;
			}
			return getText().equals("cycle") ? CYCLE : IDENTIFIER;
		}
		pos++;
		switch (c) {
		case '(': case ')': case '+': case '-': case '*': case '/': case '%':
			return c;
		case '.':
			return SEPARATOR;
		case '<':
			return LESSER;
		case '>':
			return GREATER;
		case '|':
			return pair('|', OR);
		case '&':
			return pair('&', AND);
		case '=':
			return pair('=', EQUALS);
		}
		pos = start;
		throw new ParserException("Unexpected character '" + c + "' at column " + start);
	}

	// the second character of || && ==
	private int pair(char c, int token) {
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return token;
		}
		pos = start;
		throw new ParserException("Expected '" + c + c + "' at column " + start);
	}

	// letters, digits, _ and $; a leading digit makes a number instead
	private boolean isIdentifierChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	/**
	 * The text of the last token.
	 */
	public String getText() {
		return text.substring(start, pos);
	}

	public int getLine() {
		return line;
	}

	/**
	 * The 0-based index in the text where the last token starts.
	 */
	public int getColumn() {
		return start;
	}
}
