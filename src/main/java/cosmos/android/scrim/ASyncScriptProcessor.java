/*
 * Runs CosmosScript objects one at a time on a background thread, in queue order, and hands each
 * result to an optional ScriptResultProcessor. execute and executeDependents append Entry objects
 * to the shared scripts list under this object's monitor and notify the worker. run reads the head
 * entry, executes it through the form, and removes it only afterwards, so isFinished and
 * waitFinish treat the running script as still pending. Chained entries run only when the entry
 * before them returned 0. cancel ends the thread once the queue has drained.
 */
package cosmos.android.scrim;

import android.content.Context;

import cosmos.android.ui.CosmosBaseForm;

import java.util.LinkedList;

public class ASyncScriptProcessor extends Thread
{
	CosmosBaseForm form = null;
	/**
	 * Queue shared by producers and the worker thread; it is touched only inside synchronized
	 * methods or a synchronized(this) block.
	 */
	LinkedList<Entry> scripts = new LinkedList<Entry>();
	
	/**
	 * Guarded by this object's monitor and read through isCancelled.
	 */
	private boolean cancelled = false;
	
	public ASyncScriptProcessor(CosmosBaseForm form)
	{
		this.form = form;
		this.setName("ScriptProcessor");
	}
	
	public synchronized boolean isCancelled() {
		return cancelled;
	}
	
	/**
	 * Wakes the worker if it is waiting, but entries already queued still run, because run exits
	 * only when nextScript finds the list empty.
	 */
	public synchronized void cancel() {
		cancelled = true;
		notifyAll();
	}
	
	public Context getForm() {
		return form;
	}
	
	/**
	 * Loops until it is cancelled with an empty queue. Each script executes outside the lock, so
	 * producers can keep queuing while it runs.
	 */
	public void run()
	{
		super.run();
		
		Entry currEntry;
		CosmosScript currScript;
		while(true) {
			currEntry = nextScript();
			if (currEntry != null) {
				currScript = currEntry.script;
				
				// An entry with a dependency runs only if that earlier entry produced a result
				// whose integer value is 0. A null result, including the one left by a skipped
				// entry, skips this entry too, so a failure cascades down the rest of the chain.
				if (currEntry.dependency == null || (currEntry.dependency.result != null && 
						currEntry.dependency.result.getAsInteger() == 0)) {
					currEntry.result = form.executeScript(currScript);
					if (currEntry.resultProcessor != null)
						currEntry.resultProcessor.processResult(currEntry.result);
					removeFirst();
				}
				else {
					// The dependency failed, so this entry is dropped without running
					removeFirst();
				}
			}
			else {
				if (isCancelled())
					break;
				else
					synchronized(this)
					{
						try {
							// Rechecking under the lock means a script added by execute after
							// nextScript returned null is seen here instead of missed. The wait
							// ends on execute, removeFirst or cancel.
							if (scripts.isEmpty() && !cancelled)
								this.wait();
						}
						catch(Exception e) {					}
					}
			}
		}
	}
	
	/**
	 * Called only after the head entry has been handled; notifyAll wakes waitFinish callers so
	 * they check again.
	 */
	private synchronized void removeFirst() {
		scripts.removeFirst();
		notifyAll();
	}
	
	private synchronized Entry nextScript() {
		if (scripts.size() > 0) {
			return scripts.getFirst();
		}
		else
			return null;
	}
	
	public synchronized void execute(CosmosScript script, ScriptResultProcessor resultProcessor) {
		scripts.add(new Entry(script, resultProcessor));
		notifyAll();
	}
	
	public synchronized void execute(CosmosScript script) {
		scripts.add(new Entry(script));
		notifyAll();		
	}
	
	public void executeDependents(CosmosScript[] dependents) {
		executeDependents(dependents, null);
	}
	
	/**
	 * Queues the scripts as a chain in which each entry depends on the one before it. With a
	 * processor P, every entry except the last gets a wrapper that passes only nonzero results to
	 * P, and the last entry gets one that always passes its result. For A, B, C: if A returns 2, P
	 * receives 2 and B and C are skipped; if A and B return 0, P receives C's result.
	 */
	public synchronized void executeDependents(CosmosScript[] dependents, ScriptResultProcessor resultProcessor) {
		Entry previous = null;
		for(CosmosScript script: dependents) {
			Entry newEntry = new Entry(script, previous);
			scripts.add(newEntry);
			
			if (resultProcessor != null && previous != null) {
				DependentsScriptResultProcessor innerProcessor = new DependentsScriptResultProcessor(resultProcessor, newEntry);
				previous.setResultProcessor(innerProcessor);
				
			}
			
			previous = newEntry;
		}
		
		if (resultProcessor != null) {
			DependentsScriptResultProcessor innerProcessor = new DependentsScriptResultProcessor(resultProcessor, null);
			previous.setResultProcessor(innerProcessor);
		}
		
		notifyAll();		
	}
	
	/**
	 * Matches by reference, so only the same CosmosScript instances count; a script still at the
	 * head while it executes counts as unfinished.
	 */
	public synchronized boolean isFinished(CosmosScript[] waitFor) {
		for(CosmosScript script: waitFor) {
			for (Entry entry : scripts)
				if (entry.script == script)
					return false;
		}
		return true;
	}

	/**
	 * Polls every 100 ms. wait releases the monitor so the worker can remove entries, and the
	 * notifyAll in removeFirst can end a wait early.
	 */
	public synchronized void waitFinish(CosmosScript[] waitFor) throws InterruptedException {
		boolean isFinished = false;
		while(!isFinished) {
			isFinished = isFinished(waitFor);
			if (!isFinished) {
				wait(100);
			}
		}
	}
	
	/**
	 * Queue item holding a script, its result after it runs, an optional processor, and the entry
	 * it depends on.
	 */
	private class Entry {
		public CosmosScript script;
		ScrVar result = null;
		public ScriptResultProcessor resultProcessor = null;
		public Entry dependency = null;
		
		public Entry(CosmosScript script) {
			this.script = script;
		}
		
		public Entry(CosmosScript script, Entry dependency) {
			this.script = script;
			this.dependency = dependency;
		}
		
		public Entry(CosmosScript script, Entry dependency, ScriptResultProcessor resultProcessor) {
			this.script = this.script;
			this.dependency = null;
			this.resultProcessor = null;
		}
		
		public Entry(CosmosScript script, ScriptResultProcessor resultProcessor) {
			this.script = script;
			this.resultProcessor = resultProcessor;
		}
		
		public void setResultProcessor(ScriptResultProcessor resultProcessor) {
			this.resultProcessor = resultProcessor;
		}
	}
	
	/**
	 * Passes a result on to the wrapped processor when the result is nonzero, or when dependent is
	 * null, which marks the last entry of a chain.
	 */
	class DependentsScriptResultProcessor implements ScriptResultProcessor {
		ScriptResultProcessor srp;
		Entry dependent;
		
		public DependentsScriptResultProcessor(ScriptResultProcessor srp, Entry dependent) {
			this.srp = srp;
			this.dependent = dependent;
		}
		
		@Override
		public void processResult(ScrVar result) {
			if (result.getAsInteger() != 0 || dependent == null)
				srp.processResult(result);
		}
	}
}
