package jalderix.breakpoint;

import java.io.StringReader;

import jalderix.InvalidConditionException;
import jalderix.Simulator;
import jalderix.ExprParser.BooleanExpr;
import jalderix.ExprParser.ExpressionLexer;
import jalderix.ExprParser.ExpressionParser;
import jalderix.ExprParser.ParserException;

/**
 * Class that defines all breakpoint aspects.
 * 		Name
 * 		Condition
 * 		Enabled/disabled
 */

public class BreakPoint {
	private String condition;
	private boolean enabled;
	private String name;
	private Simulator simulator;
	
	/**
	 * Creates a breakpoint with the given condition.
	 * The condition is also used as the name of the breakpoint.
	 * @param sim The simulator with which the breakpoint is associated.
	 * @param condition The condition that triggers the breakpoint.
	 * @throws InvalidConditionException If the condition is not proper.
	 */
	public BreakPoint(Simulator sim, String condition) throws InvalidConditionException {
		// The condition string doubles as the name, so both getters return the same text until one
		// is changed.
		this(sim, condition, condition);
	}
	
	/**
	 * Creates a breakpoint with the given name and condition.
	 * @param sim The simulator with which the breakpoint is associated.
	 * @param name The name of the breakpoint.
	 * @param condition The condition that triggers the breakpoint.
	 * @throws InvalidConditionException If the condition is not proper.
	 */
	public BreakPoint(Simulator sim, String name, String condition) throws InvalidConditionException {
		// The name is set first; if setCondition throws, construction aborts before enabled and
		// simulator are assigned.
		this.setName(name);
		this.setCondition(condition);
		// New breakpoints start enabled.
		this.enabled = true;
		this.simulator = sim;
	}
	
	/**
	 * Disables the breakpoint.
	 */
	public void disable() {
		// Only the flag changes; name and condition are kept, so enable restores the same
		// breakpoint.
		this.enabled = false;
	}
	/**
	 * Enables the breakpoint.
	 */
	public void enable() {
		this.enabled = true;
	}
	
	/**
	 * @return The breakpoint condition.
	 */
	public String getCondition() {
		return this.condition;
	}
	/**
	 * @return The breakpoint name.
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * @return Whether the breakpoint is enabled or not.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}
	
	/**
	 * Sets the breakpoint condition.
	 * The condition must parse as a boolean expression (its top operator is
	 * ||, &amp;&amp;, ==, &lt; or &gt;), as in the breakpoint list.
	 * @param condition Condition to set.
	 * @throws InvalidConditionException If the condition does not parse, or
	 * can't be evaluated to true or false; the previous condition is kept.
	 */
	public void setCondition(String condition) throws InvalidConditionException {
		ExpressionParser parser = new ExpressionParser(new ExpressionLexer(new StringReader(condition)));
		try {
			parser.parse();
		} catch (ParserException ex) {
			throw new InvalidConditionException(ex.getMessage());
		}
		if (!(parser.exprTree instanceof BooleanExpr)) {
			throw new InvalidConditionException("Expression can't be evaluated to true or false");
		}
		this.condition = condition;
	}
	
	/**
	 * Sets the breakpoint name.
	 * @param name Name to set.
	 */
	public void setName(String name) {
		// Takes the value as given, including null or a duplicate name.
		this.name = name;
	}
}
