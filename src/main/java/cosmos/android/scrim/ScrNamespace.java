package cosmos.android.scrim;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of script variables that outlives the processors that read it, such as a form's
 * "local" variables. Names ignore case; values may be null. Safe to share between threads.
 */
public class ScrNamespace {
	private final String name;
	private final Map<String, ScrVar> vars = new HashMap<>();

	public ScrNamespace(String name) {
		this.name = name;
	}

	public synchronized boolean hasVar(String varName) {
		return vars.containsKey(varName.toLowerCase());
	}

	public synchronized ScrVar getVarValue(String varName) {
		return vars.get(varName.toLowerCase());
	}

	public synchronized void setVarValue(String varName, ScrVar value) {
		vars.put(varName.toLowerCase(), value);
	}
}
