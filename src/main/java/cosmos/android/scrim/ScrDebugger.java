package cosmos.android.scrim;

import cosmos.android.ui.CosmosBaseForm;

import java.util.ArrayList;

/**
 * Steps through a script with the DebugDialog: before each call it shows the call and the value
 * of the last one, and waits for Step, Run or Exit. The watches are kept for the next scripts.
 */
public class ScrDebugger {
	private static final ArrayList<String> watches = new ArrayList<>();

	private final ScrBaseProc proc;
	private final CosmosBaseForm form;
	private Thread scriptThread;
	private boolean stepping = true;
	private ScrVar lastResult;

	public ScrDebugger(ScrBaseProc proc, CosmosBaseForm form) {
		this.proc = proc;
		this.form = form;
	}

	public ScrVar evaluate(String code) {
		scriptThread = Thread.currentThread();
		proc.debugger = this;
		try {
			return proc.evaluate(code);
		} finally {
			proc.debugger = null;
		}
	}

	/**
	 * Called by the processor before each call; only the script's own thread stops here.
	 */
	void step(String expr) {
		if (!stepping || Thread.currentThread() != scriptThread) {
			return;
		}
		DebugDialog dialog = DebugDialog.createInUiThread(form, this, expr, lastResult, watches);
		int action = dialog.showModalInt();
		dialog.getWatches();
		if (action == DebugDialog.RESULT_EXIT) {
			stepping = false;
			throw new RuntimeException(new ScrException("Script interrompido no depurador", expr));
		}
		stepping = action == DebugDialog.RESULT_STEP && dialog.isStopInNextStep();
	}

	/**
	 * Called by the processor after each call, so that the next step shows its value.
	 */
	void evaluated(ScrVar result) {
		if (Thread.currentThread() == scriptThread) {
			lastResult = result;
		}
	}

	/**
	 * Evaluates a watch expression without stepping; an error is shown as the value.
	 */
	public ScrVar rawEvaluate(String expr) {
		try {
			return expr.trim().equals("") ? null : proc.evaluate(expr);
		} catch (Throwable e) {
			return new ScrVar("Erro: " + e.getMessage());
		}
	}
}
