/*
 * Holds one event binding: an id, the form and object it belongs to, an event name, the script to
 * run, and an execution order. All fields are plain get and set pairs with no checks, so ints
 * default to 0 and the name to null until they are set. The static strings list the event names
 * used by the program.
 */
package cosmos.android.ui;

public class CosmosEvent {

	public static String ComponentChange = "ComponentChange";
	public static String ComponentChangeTimeout = "ComponentChangeTimeout";
	public static String ComponentClick = "ComponentClick";
	public static String ComponentGotFocus = "ComponentGotFocus";
	public static String ComponentLostFocus = "ComponentLostFocus";
	public static String ConnectivityDown = "ConnectivityDown";
	public static String ConnectivityUp = "ConnectivityUp";
	public static String FormAfterFilter = "FormAfterFilter";
	public static String FormBeforeLoadData = "FormBeforeLoadData";
	public static String FormClose = "FormClose";
	public static String FormShow = "FormShow";
	public static String ListGetRowColor = "ListGetRowColor";
	public static String ListRowClick = "ListRowClick";
	public static String ListRowOpen = "ListRowOpen";
	public static String LocationChanged = "LocationChanged";
	public static String MSyncBeforeReceive = "MSyncBeforeReceive";
	public static String ScanRead = "ScanRead";

	private int FId;
	private int FFormId;
	private int FObjectId;
	private String FEventName;
	private int FScriptId;
	private int FExecOrder;

	public int getId() {
		return FId;
	}

	/**
	 * Sets the value that getId returns.
	 */
	public void setFId(int id) {
		FId = id;
	}

	public int getFormId() {
		return FFormId;
	}

	public void setFormId(int formId) {
		FFormId = formId;
	}

	public int getObjectId() {
		return FObjectId;
	}

	public void setObjectId(int objectId) {
		FObjectId = objectId;
	}

	public String getEventName() {
		return FEventName;
	}

	public void setEventName(String eventName) {
		FEventName = eventName;
	}

	public int getScriptId() {
		return FScriptId;
	}

	public void setScriptId(int scriptId) {
		FScriptId = scriptId;
	}

	public int getExecOrder() {
		return FExecOrder;
	}

	public void setExecOrder(int execOrder) {
		FExecOrder = execOrder;
	}

}
