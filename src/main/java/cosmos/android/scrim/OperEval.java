/*
 * Registers the script operators and a set of CosmosUtils calls under lower-case names in a
 * FnRegistry, each as a lambda that receives the processor and the raw argument text. Every
 * function evaluates its own arguments through the processor's getParam and evaluate, so "and" and
 * "or" stop at the first deciding argument and never evaluate the ones after it. The six
 * comparison operators share compare, and the four arithmetic operators share arithmetic.
 */
package cosmos.android.scrim;

import cosmos.android.CosmosUtils;
import cosmos.android.ui.FormControl;

/**
 * Comparison, arithmetic and logic, and the CosmosUtils helpers that scripts call. Numbers are
 * compared as numbers when both sides are numbers, otherwise as text.
 */
public class OperEval implements FnEval {

	@Override
	public void registerFunctions(FnRegistry registry) {
		// Each comparison turns the sign from compare into a boolean; for example (< "10" "9") is
		// false because both sides parse as numbers and 10 > 9.
		registry.register("=", (p, x) -> new ScrVar(compare(p, x) == 0));
		registry.register("<>", (p, x) -> new ScrVar(compare(p, x) != 0));
		registry.register("<", (p, x) -> new ScrVar(compare(p, x) < 0));
		registry.register(">", (p, x) -> new ScrVar(compare(p, x) > 0));
		registry.register("<=", (p, x) -> new ScrVar(compare(p, x) <= 0));
		registry.register(">=", (p, x) -> new ScrVar(compare(p, x) >= 0));
		registry.register("+", (p, x) -> arithmetic(p, x, '+'));
		registry.register("-", (p, x) -> arithmetic(p, x, '-'));
		registry.register("*", (p, x) -> arithmetic(p, x, '*'));
		registry.register("/", (p, x) -> arithmetic(p, x, '/'));
		registry.register("and", this::evaluateAnd);
		registry.register("or", this::evaluateOr);
		registry.register("not", (p, x) -> new ScrVar(!p.evaluate(p.getParam(x, 0)).getAsBoolean()));
		registry.register("round", (p, x) -> new ScrVar(CosmosUtils.round(number(p, x, 0), digits(p, x))));
		registry.register("roundup", (p, x) -> new ScrVar(CosmosUtils.roundup(number(p, x, 0), digits(p, x))));
		registry.register("valorporextenso", (p, x) -> new ScrVar(CosmosUtils.valorPorExtenso(number(p, x, 0), text(p, x, 1))));
		registry.register("getparamvalue", (p, x) -> new ScrVar(CosmosUtils.getParamValue(text(p, x, 0))));
		// Functions that only act return Java null, which the processor treats as a value.
		registry.register("setparamvalue", (p, x) -> {
			CosmosUtils.setParamValue(text(p, x, 0), text(p, x, 1));
			return null;
		});
		registry.register("removeparamvalue", (p, x) -> {
			CosmosUtils.removeParamValue(text(p, x, 0));
			return null;
		});
		registry.register("formlistrowselected", (p, x) -> new ScrVar(CosmosUtils.formListRowSelected()));
		registry.register("scriptclearuserdata", (p, x) -> new ScrVar(CosmosUtils.scriptClearUserData()));
		registry.register("isuserchanged", (p, x) -> new ScrVar(CosmosUtils.isUserChanged(text(p, x, 0))));
		registry.register("cleanappdata", (p, x) -> {
			CosmosUtils.cleanAppData(FormControl.getInstance().getCurrentActivity());
			return null;
		});
	}

	@Override
	public ScrVar evaluateFunction(ScrBaseProc proc, String fname, String xparams) {
		// A fresh registry is filled on each call, so this method finds only the names registered
		// here, not those of other evaluators.
		FnRegistry registry = new FnRegistry();
		registerFunctions(registry);
		EvalConsumer<ScrBaseProc, String> fn = registry.getProcessorMethod(fname);
		return fn == null ? null : fn.accept(proc, xparams);
	}

	private static String text(ScrBaseProc proc, String params, int index) {
		ScrVar var = proc.evaluate(proc.getParam(params, index));
		// A null value reads as an empty string, so the helper receives "" instead of null.
		return var == null ? "" : var.getAsString();
	}

	private static double number(ScrBaseProc proc, String params, int index) {
		return proc.evaluate(proc.getParam(params, index)).getAsFloat();
	}

	private static int digits(ScrBaseProc proc, String params) {
		String param = proc.getParam(params, 1);
		// An absent second argument means zero digits, so (round 2.567) passes 0 as the digit
		// count.
		return param.equals("") ? 0 : proc.evaluate(param).getAsInteger();
	}

	private static Double toNumber(ScrVar var) {
		try {
			// Trimming lets " 12 " count as 12; text that does not parse gives null, which sends
			// compare to text ordering.
			return Double.valueOf(var.getAsString().trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Compares the first two arguments. Null equals only null and sorts first; objects are only
	 * equal or unequal.
	 */
	private static int compare(ScrBaseProc proc, String params) {
		ScrVar a = proc.evaluate(proc.getParam(params, 0));
		ScrVar b = proc.evaluate(proc.getParam(params, 1));
		if (a == null || b == null) {
			// With one side null, a null left gives 0 - 1 = -1 and a null right gives 1 - 0 = 1,
			// so null sorts first; two nulls give 0.
			return (a == null ? 0 : 1) - (b == null ? 0 : 1);
		}
		if (a.isObject() || b.isObject()) {
			// Objects have no order, so any unequal pair reports 1 whatever the operand order.
			return a.equals(b) ? 0 : 1;
		}
		Double na = toNumber(a);
		Double nb = toNumber(b);
		if (na != null && nb != null) {
			return Double.compare(na, nb);
		}
		// Reached when either side is not numeric; ordering is lexicographic and case-sensitive,
		// so "abc" against "abd" gives a negative value.
		return a.getAsString().compareTo(b.getAsString());
	}

	/**
	 * Applies the operator from left to right over all the arguments; (- x) negates x.
	 */
	private static ScrVar arithmetic(ScrBaseProc proc, String params, char op) {
		String param = proc.getParam(params, 0);
		double result = proc.evaluate(param).getAsFloat();
		// A single argument to - is a negation: (- 4) gives -4. Any other operator with one
		// argument returns that argument as a number.
		if (op == '-' && proc.getParam(params, 1).equals("")) {
			return new ScrVar(Double.valueOf(-result));
		}
		// Arguments are read until getParam returns "", so (- 10 3 2) gives 10 - 3 - 2 = 5 and (/
		// 12 2 3) gives 2.
		for (int i = 1; !(param = proc.getParam(params, i)).equals(""); i++) {
			double value = proc.evaluate(param).getAsFloat();
			if (op == '+') {
				result += value;
			} else if (op == '-') {
				result -= value;
			} else if (op == '*') {
				result *= value;
			} else if (value == 0) {
				throw new ArithmeticException("divide by zero");
			} else {
				result /= value;
			}
		}
		return new ScrVar(Double.valueOf(result));
	}

	private ScrVar evaluateAnd(ScrBaseProc proc, String params) {
		String param;
		// Stops at the first false argument and evaluates none after it; no arguments at all give
		// true.
		for (int i = 0; !(param = proc.getParam(params, i)).equals(""); i++) {
			if (!proc.evaluate(param).getAsBoolean()) {
				return new ScrVar(false);
			}
		}
		return new ScrVar(true);
	}

	private ScrVar evaluateOr(ScrBaseProc proc, String params) {
		String param;
		// Stops at the first true argument; no arguments at all give false.
		for (int i = 0; !(param = proc.getParam(params, i)).equals(""); i++) {
			if (proc.evaluate(param).getAsBoolean()) {
				return new ScrVar(true);
			}
		}
		return new ScrVar(false);
	}
}
