/*
 * Schedules the stored tasks and user tasks as repeating wall-clock alarms that broadcast to
 * CosmosTaskReceiver, and cancels them again. After boot the receiver rebuilds every alarm and
 * writes any failure into a trace file in the app's files directory. Each alarm is identified by
 * the task's record id. An alarm that already exists is left alone, so configAlarms can be called
 * repeatedly; cancelAlarms must run first for changed times or intervals to take effect.
 */
package cosmos.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.DBACore;
import cosmos.android.ui.FormControl;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ScheduleExecuteScript extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms do not survive a reboot, so they are rebuilt here on boot; other broadcasts are
        // ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i("Cosmos", "Boot completed");
            // The trace file is truncated on each boot, so it holds only the latest boot's stack
            // trace, or nothing if scheduling succeeded.
            File arqTraco = new File(CosmosUtils.getAppFilesPath(), "rodeinoboot.txt");
            arqTraco.getParentFile().mkdirs();
            try {
                PrintStream out = new PrintStream(arqTraco);
                try {
                    configAlarms(context);
                } catch (Exception e) {
                    e.printStackTrace(out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // Failing to open the trace file is rethrown unchecked and aborts the receiver.
                throw new RuntimeException(e);
            }
        }
    }

    public static void configAlarms(Context context) {
        try {
            CosmosTask[] tasks = DBACore.getInstance().getTasks();
            CosmosUserTask[] userTasks = DBACore.getInstance().getUserTasks();
            // Context is handed to FormControl before any task is scheduled; one failing task
            // stops the loop, and the remaining tasks get no alarm.
            FormControl.setContext(context);
            if (tasks != null)
                for (int i = 0; i < tasks.length; i++)
                    configAlarm(context, tasks[i]);
            if (userTasks != null)
                for (int i = 0; i < userTasks.length; i++)
                    configAlarm(context, userTasks[i]);
        } catch (Exception e) {
            Log.e("Cosmos", "Erro ao configurar alarme");
            e.printStackTrace();
        }
    }

    /**
     * True once the start time has passed today and, if an end time is set, while now is still
     * before it; for example, 08:00:00 to 18:00:00 at 12:00 gives true.
     */
    private static boolean isTimeToExecute(Task pTask) {
        Calendar now = Calendar.getInstance();
        Calendar taskInitTime = loadTimeInCalendar(pTask.getInitTime());
        String endTime = pTask.getEndTime();
        if (endTime == null || endTime.equals("")) {
            return now.after(taskInitTime);
        } else {
            Calendar taskEndTime = loadTimeInCalendar(endTime);
            return now.after(taskInitTime) && (taskEndTime == null || now.before(taskEndTime));
        }
    }

    /**
     * With no end time, a start time already passed today moves the first run to tomorrow, so at
     * 09:00 a 08:00:00 task first fires tomorrow at 08:00. With an end time, only passing the end
     * time moves it; at 09:00 with 08:00:00 to 18:00:00 the trigger stays at today's 08:00, which
     * is in the past, so AlarmManager fires at once.
     */
    private static boolean nextExecuteTomorrow(Task pTask) {
        Calendar now = Calendar.getInstance();
        Calendar taskInitTime = loadTimeInCalendar(pTask.getInitTime());
        String endTime = pTask.getEndTime();
        if (endTime == null || endTime.equals("")) {
            return now.after(taskInitTime);
        } else {
            Calendar taskEndTime = loadTimeInCalendar(endTime);
            return now.after(taskEndTime);
        }
    }

    private static void configAlarm(Context context, Task pTask) {
        Calendar initTime = loadTimeInCalendar(pTask.getInitTime());
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras are ignored when PendingIntents are matched, so identity comes from the receiver
        // class and the record id alone.
        Intent intent = new Intent(context, CosmosTaskReceiver.class);
        intent.putExtra("script_id", pTask.getScriptId());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Only schedule when no alarm for this task exists yet
        if (PendingIntent.getBroadcast(context, pTask.getRecordId(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, pTask.getRecordId(), intent, PendingIntent.FLAG_IMMUTABLE);

            if (nextExecuteTomorrow(pTask))
                initTime.add(Calendar.DAY_OF_MONTH, 1);

            // A positive interval is converted from minutes to milliseconds, so 15 becomes 900000
            // ms; otherwise the alarm repeats daily.
            Long interval;
            if (pTask.getInterval() > 0)
                interval = (long) (pTask.getInterval() * 60 * 1000);
            else
                interval = AlarmManager.INTERVAL_DAY;

            // RTC_WAKEUP uses wall-clock time and wakes the device; setRepeating may be batched by
            // the system, so firing times are not exact.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, initTime.getTimeInMillis(), interval, alarmIntent);

            // The log shows the trigger time in UTC, not local time.
            Log.i("Cosmos", "Configurando alarme para " + sdf.format(initTime.getTime()));
        }
    }

    public static void cancelAlarms(Context context) {
        CosmosTask[] tasks = DBACore.getInstance().getTasks();
        CosmosUserTask[] userTasks = DBACore.getInstance().getUserTasks();
        if (tasks != null)
            for (int i = 0; i < tasks.length; i++)
                cancelAlarm(context, tasks[i]);
        if (userTasks != null)
            for (int i = 0; i < userTasks.length; i++)
                cancelAlarm(context, userTasks[i]);

    }

    private static void cancelAlarm(Context context, Task pTask) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CosmosTaskReceiver.class);
        // An intent without the script_id extra still matches the scheduled one, because matching
        // ignores extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, pTask.getRecordId(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmIntent != null) {
            alarmMgr.cancel(alarmIntent);
            // Without this, configAlarm's FLAG_NO_CREATE check still finds it and schedules nothing.
            alarmIntent.cancel();
        }
    }

    /**
     * Builds today's date at the given time of day; "07:30:00" becomes today at 07:30:00.000.
     * Fewer than three colon-separated parts, or non-numeric parts, throw.
     */
    private static Calendar loadTimeInCalendar(String pTime) {
        Calendar cal = Calendar.getInstance();
        String[] time = pTime.split(":");
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        cal.set(Calendar.SECOND, Integer.parseInt(time[2]));
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
