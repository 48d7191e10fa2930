/*
 * Integer codes for kinds of form. ftNone is 0xFFFF (65535), which is set apart from every other
 * code.
 */
package cosmos.android.ui;

abstract public class CosmosFormType {
	static public final int ftCommands = 0;
	static public final int ftList = 1;
	static public final int ftComponents = 2;
	static public final int ftDetails = 3;
	static public final int ftWeb = 4;
	static public final int ftCanvas = 5;
	static public final int ftFileView = 6;
	static public final int ftMSyncConfig = 101;
	
	static public final int ftNone = 0xFFFF;
}
