/*
 * Data holder for a scheduled script run read from the database. ScheduleExecuteScript turns each
 * one into a repeating alarm that fires CosmosTaskReceiver with the script id. Its fields keep the
 * formats that scheduler expects.
 */
package cosmos.android.service;

public class CosmosTask implements Task {
    private int FId;
    /**
     * Used as the PendingIntent request code, so it must be unique among all tasks and user tasks
     * for each to get its own alarm.
     */
    private int FRecordId;
    private int FScriptId;
    /**
     * Expected as HH:mm:ss; the scheduler splits it on colons and needs three numeric parts.
     */
    private String FInitTime;
    private String FEndTime;
    /**
     * Repeat period in minutes; zero or less means once a day.
     */
    private int FInterval;

    public int getId() {
        return FId;
    }

    public void setId(int pId) {
        FId = pId;
    }

    public int getScriptId() {
        return FScriptId;
    }

    public void setScriptId(int pScriptId) {
        FScriptId = pScriptId;
    }

    public String getInitTime() {
        return FInitTime;
    }

    public void setInitTime(String pInitTime) {
        FInitTime = pInitTime;
    }

    public String getEndTime() {
        return FEndTime;
    }

    public void setEndTime(String pEndTime) {
        FEndTime = pEndTime;
    }

    @Override
    public int getInterval() {
        return FInterval;
    }

    public void setInterval(int pInterval) {
        FInterval = pInterval;
    }

    @Override
    public int getRecordId() {
        return FRecordId;
    }

    public void setRecordId(int pId) {
        FRecordId = pId;
    }
}
