package cosmos.android.scrim;

/**
 * The Lisp syntax of the scripts. A call is (name arg ...), and each function evaluates its own
 * arguments. The processor itself reads the literals (numbers, "strings" with \ escapes, true,
 * false, nil), variables and object properties (name.Prop.Sub). A ; starts a comment that runs
 * to the end of the line.
 */
public class ScrLispProc extends ScrBaseProc {

	public ScrLispProc() {
		super();
	}

	@Override
	public ScrVar evaluate(String code) {
		ScrVar result = null;
		int pos = skipBlanks(code, 0);
		while (pos < code.length()) {
			int end = tokenEnd(code, pos);
			result = evaluateExpr(code.substring(pos, end));
			pos = skipBlanks(code, end);
		}
		return result;
	}

	@Override
	public String getParam(String params, int index) {
		int pos = skipBlanks(params, 0);
		for (int i = 0; pos < params.length(); i++) {
			int end = tokenEnd(params, pos);
			if (i == index) {
				return params.substring(pos, end);
			}
			pos = skipBlanks(params, end);
		}
		return "";
	}

	private ScrVar evaluateExpr(String expr) {
		char c = expr.charAt(0);
		if (c == '(') {
			if (expr.charAt(expr.length() - 1) != ')') {
				throw new RuntimeException(new ScrException("Parêntese não fechado", expr));
			}
			String inner = expr.substring(1, expr.length() - 1);
			String name = getParam(inner, 0);
			if (name.equals("")) {
				return null;
			}
			int start = skipBlanks(inner, 0) + name.length();
			return callFunction(name, inner.substring(start), expr);
		}
		if (c == '"') {
			return new ScrVar(unquote(expr));
		}
		if (c == ')') {
			throw new RuntimeException(new ScrException("Parêntese sem abertura", expr));
		}
		if (Character.isDigit(c) || ((c == '-' || c == '.') && expr.length() > 1 && !Character.isLetter(expr.charAt(1)))) {
			try {
				Double.parseDouble(expr);
				return new ScrVar(expr);
			} catch (NumberFormatException e) {
				throw new RuntimeException(new ScrException("Número inválido", expr));
			}
		}
		if (expr.equalsIgnoreCase("true") || expr.equalsIgnoreCase("false")) {
			return new ScrVar(expr.toLowerCase());
		}
		if (expr.equalsIgnoreCase("nil") || expr.equalsIgnoreCase("null")) {
			return null;
		}
		return getVarValue(expr);
	}

	private static String unquote(String literal) {
		StringBuilder ret = new StringBuilder();
		for (int i = 1; i < literal.length() - 1; i++) {
			char c = literal.charAt(i);
			if (c == '\\' && i < literal.length() - 2) {
				c = literal.charAt(++i);
				c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
			}
			ret.append(c);
		}
		return ret.toString();
	}

	private static int skipBlanks(String s, int pos) {
		while (pos < s.length()) {
			char c = s.charAt(pos);
			if (c == ';') {
				while (pos < s.length() && s.charAt(pos) != '\n') {
					pos++;
				}
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else {
				break;
			}
		}
		return pos;
	}

	/**
	 * The end of the token that starts at pos: a whole list, a whole string literal, or a run of
	 * characters up to a blank or a parenthesis.
	 */
	private static int tokenEnd(String s, int pos) {
		char c = s.charAt(pos);
		if (c == '"') {
			return stringEnd(s, pos);
		}
		if (c == '(') {
			int depth = 0;
			for (int i = pos; i < s.length(); i++) {
				char ch = s.charAt(i);
				if (ch == '"') {
					i = stringEnd(s, i) - 1;
				} else if (ch == ';') {
					i = skipBlanks(s, i) - 1;
				} else if (ch == '(') {
					depth++;
				} else if (ch == ')' && --depth == 0) {
					return i + 1;
				}
			}
			throw new RuntimeException(new ScrException("Parêntese não fechado", s.substring(pos)));
		}
		if (c == ')') {
			return pos + 1;
		}
		int i = pos;
		while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "()\";".indexOf(s.charAt(i)) < 0) {
			i++;
		}
		return i;
	}

	private static int stringEnd(String s, int pos) {
		for (int i = pos + 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == '"') {
				return i + 1;
			}
		}
		throw new RuntimeException(new ScrException("Texto sem aspas de fechamento", s.substring(pos)));
	}
}
