/*
 * Checked exception whose message carries the error text of a failed sync command.
 */
package cosmos.android.msync;

public class MobileSyncException extends Exception {

	private static final long serialVersionUID = 1L;

	public MobileSyncException(String msg) {
		super(msg);
	}

}
