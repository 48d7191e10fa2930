/*
 * Runs an update as a template: canUpdate decides whether to run at all, then beforeUpdate, update
 * and afterUpdate run in that order. An optional ProgressListener is notified around them.
 */
package cosmos.android.dataacess;

import cosmos.android.ProgressListener;

public abstract class DatabaseUpdater implements Runnable {
	private ProgressListener progressListener;

	public abstract void update() throws Exception;

	public void beforeUpdate() throws Exception {
	}

	public void afterUpdate() throws Exception {
	}

	public boolean canUpdate() {
		return true;
	}

	public void handleException(Exception ex) {
		ex.printStackTrace();
	}

	public void run() {
		try {
			if (canUpdate()) {
				if (progressListener != null)
					progressListener.onStart();

				try {
					beforeUpdate();
					update();
					afterUpdate();
				} finally {
					if (progressListener != null)
						progressListener.onFinish();
				}
			}
		} catch (Exception ex) {
			handleException(ex);
		}
	}

	public void start() {
		// run executes on a new thread, so update and every listener callback happen off the
		// caller's thread.
		Thread thread = new Thread(this);
		thread.start();
	}

	public void setMessage(String message) {
		if (progressListener != null)
			progressListener.onMessage(message);
	}

	public void setProgress(int progress, int maximum) {
		if (progressListener != null)
			progressListener.onProgress(progress, maximum);
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
}
