package cosmos.android;

/**
 * Listener callbacks; onProgress passes a total (max) and a current value.
 */
public interface ProgressListener
{
	public void onStart();
	public void onProgress(int max, int progress);
	public void onFinish();
	public void onMessage(String msg);
}
