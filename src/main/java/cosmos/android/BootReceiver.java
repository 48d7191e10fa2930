package cosmos.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cosmos.android.service.CosmosTaskReceiver;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    /**
     * Schedules a daily repeating broadcast to CosmosTaskReceiver, first fired on the minute boundary
     * two minutes from now.
     */
    public static void configTasks(Context context)
    {
        //Obtém o gerenciador de alarmes disponível.
        AlarmManager aManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        //Define a hora atual.
        Calendar calAtual = Calendar.getInstance();

        //Avança o minuto atual em dois minutos.
        calAtual.set(Calendar.MINUTE, calAtual.get(Calendar.MINUTE) + 2);
        // Zeroing seconds makes the first run 1 to 2 minutes away, e.g. 10:15:40 gives 10:17:00.
        calAtual.set(Calendar.SECOND, 0);
        calAtual.set(Calendar.MILLISECOND, 0);

        //Se a data/hora atual do sistema for maior que a data/hora definida anteriormente,
        //será configurado para o próximo dia.
        if (calAtual.getTimeInMillis() < System.currentTimeMillis())
        {
            calAtual.add(Calendar.DAY_OF_YEAR, 1);
        }

        aManager.setRepeating(AlarmManager.RTC_WAKEUP,
                              calAtual.getTimeInMillis(),
                              AlarmManager.INTERVAL_DAY,
                              getPendingIntent(context));
    }

    /**
     * Cancels the alarm because getPendingIntent rebuilds an equal intent with the same request
     * code.
     */
    public static void cancelarAlarme(Context context)
    {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent(context));
    }

    /**
     * Both scheduling and cancelling must use this same intent and request code 0, or cancel will
     * not match.
     */
    private static PendingIntent getPendingIntent(Context context)
    {
        Intent intent = new Intent(context, CosmosTaskReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        return pIntent;
    }
}
