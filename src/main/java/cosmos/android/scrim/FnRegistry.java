/*
 * Maps function names to evaluators that take a ScrBaseProc and a raw parameter string.
 * Registering a name again replaces the earlier evaluator, and looking up an unknown name returns
 * null.
 */
package cosmos.android.scrim;

import java.util.HashMap;
import java.util.Map;

public class FnRegistry {

	private Map<String, EvalConsumer<ScrBaseProc, String>> functionsMap;
	
	public FnRegistry() {
		functionsMap = new HashMap<>();
	}

	public void register(String fnName, EvalConsumer<ScrBaseProc, String> proc) {
		functionsMap.put(fnName, proc);
	}
	
    public EvalConsumer<ScrBaseProc, String> getProcessorMethod(String fnName) {
        return functionsMap.get(fnName);
    }	
}
