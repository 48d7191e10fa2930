package cosmos.android.scrim;

/**
 * A script error: the message names the expression that caused it.
 */
public class ScrException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String expr;

	public ScrException(String message, String expr) {
		super(message + ": " + expr);
		this.expr = expr;
	}

	public String getExpr() {
		return expr;
	}
}
