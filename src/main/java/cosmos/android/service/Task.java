package cosmos.android.service;

/**
 * Read-only view of a schedulable script run, shared by both task kinds.
 */
public interface Task {

    public int getId();
    public int getScriptId();
    public String getInitTime();
    public String getEndTime();
    public int getInterval();
    public int getRecordId();
}
