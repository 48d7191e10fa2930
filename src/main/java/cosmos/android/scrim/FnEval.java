/*
 * Contract for function evaluators: dispatch by name, and self-registration into an FnRegistry.
 */
package cosmos.android.scrim;

public interface FnEval {
	
	public ScrVar evaluateFunction(ScrBaseProc proc, String fname, String xparams);
	
	public void registerFunctions(FnRegistry registry);
}
