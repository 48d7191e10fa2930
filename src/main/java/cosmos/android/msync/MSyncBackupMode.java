/*
 * Integer backup-mode codes that MSyncDel and MSyncPut turn into BKP values.
 */
package cosmos.android.msync;

public abstract class MSyncBackupMode {

	public static final int Overwrite=0;
	public static final int AddSufix=1;
	public static final int BackSufix=2;
	
}
