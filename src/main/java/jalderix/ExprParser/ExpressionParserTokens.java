package jalderix.ExprParser;

/**
 * Defines the public token IDs that can be returned by a
 * lexer.
 */
interface ExpressionParserTokens {
	public static final int IDENTIFIER = 7;

	public static final int CYCLE = 2;

	public static final int HEXINTEGER = 6;

	public static final int DECINTEGER = 3;

	public static final int AND = 1;

	public static final int OR = 9;

	public static final int EQUALS = 4;

	public static final int GREATER = 5;

	public static final int LESSER = 8;

	public static final int SEPARATOR = 10;
	
	public static final int error = 11;

	public static final int ENDINPUT = 0;

}
