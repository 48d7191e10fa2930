package cosmos.android;

/**
 * Listener callbacks; onProgress passes the current value and the total (max).
 */
public interface ProgressListener
{
	public void onStart();
	public void onProgress(int progress, int max);
	public void onFinish();
	public void onMessage(String msg);
}
