/*
 * Foreground service that follows the device's GPS position and runs a named Lisp script on each
 * new fix. A start intent carries the script name, the minimum distance and time between updates,
 * and the notification text. The service posts an ongoing notification, checks for a location
 * permission and then subscribes itself as the LocationListener. A STOP action, or the destruction
 * of the service, unsubscribes it and removes the notification.
 */
package cosmos.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import cosmos.android.R;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.CosmosScript;
import cosmos.android.scrim.ProgressDlgLocationListener;
import cosmos.android.scrim.ScrLispProc;
import cosmos.android.scrim.ScrVar;

public class CosmosLocationService extends Service implements LocationListener {

    /**
     * Values compared against the intent action; only STOP is tested, and any other action,
     * including START, starts tracking.
     */
    public static final String START_SERVICE = "START";
    public static final String STOP_SERVICE = "STOP";

    /**
     * Extra keys read from the start intent in onStartCommand.
     */
    public static final String ON_LOCATION_CHANGED_SCRIPT_NAME = "onLocationChangedScriptName";
    public static final String MIN_DISTANCE = "minDistance";
    public static final String MIN_TIME = "minTime";
    public static final String NOTIFICATION = "notification";

    private static final String CHANNEL_ID = "location_service_channel";

    private LocationManager locationManager;

    /**
     * Defaults of 10 metres and 30000 ms match the fallbacks passed to getFloatExtra and
     * getLongExtra, so a start intent without those extras behaves like a fresh instance.
     */
    private String onLocationChangedScriptName = "";
    private float minDistance = 10;
    private long minTime = 30000;
    private String notification = "";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // After a START_STICKY restart the system can redeliver a null intent; the service then
        // returns without tracking or going to the foreground.
        if (intent == null) {
            Log.i("COSMOS.BACKGROUND", "Intent is null im CosmosLocationService.onStartCommand.");
            return START_NOT_STICKY;
        }

        if (STOP_SERVICE.equals(intent.getAction())) {
            stopService();
            this.stopSelf();
            return START_NOT_STICKY;
        }

        Log.i("COSMOS.BACKGROUND", "Starting location service");

        // Null when the extra is absent; onLocationChanged then passes that null name to
        // loadScript on every fix.
        onLocationChangedScriptName = intent.getStringExtra(ON_LOCATION_CHANGED_SCRIPT_NAME);
        minDistance = intent.getFloatExtra(MIN_DISTANCE, 10);
        minTime = intent.getLongExtra(MIN_TIME, 30000);
        notification = intent.getStringExtra(NOTIFICATION);
        // A missing or empty notification extra is replaced by a fixed default text.
        if (notification == null || notification.length() == 0)
            notification = "Acompanhando sua trajetoria pelo Cosmos";
        //
        // Cria o canal primeiro
        //
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "Location Service",
                NotificationManager.IMPORTANCE_LOW
        );
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
        //
        // Depois constrói a notificação usando o canal
        //
        Notification notificationBuilder = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("Voyager Tracker")
                .setContentText(notification)
                .setSmallIcon(R.drawable.ic_location)
                .build();

        // Notification id 1 is reused on every start, so a new start command replaces the
        // notification text rather than adding a second notification.
        startForeground(1, notificationBuilder);
        //
        // Inicia o serviço de localização
        //
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // With neither fine nor coarse permission the service stays in the foreground but asks for
        // no updates, and it is not restarted if killed.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return START_NOT_STICKY;
        }
        // Only the GPS provider is used, and a fix is delivered only once both minTime in
        // milliseconds and minDistance in metres have passed since the previous one.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The script is reloaded from the database on every fix, so edits to it take effect
        // without restarting the service.
        CosmosScript script = DBACore.getInstance().loadScript(onLocationChangedScriptName);
        if (script == null)
            return;
        ScrLispProc proc = new ScrLispProc();
        try {
            CosmosObject locationObj = ProgressDlgLocationListener.getLocationObject(location);
            // The script reads the fix through a variable named location, built by the same helper
            // the progress dialog listener uses.
            proc.setVarValue("location", new ScrVar(locationObj));
            proc.evaluate(script.getScript());
        } catch (Exception e) {
            Log.e("COSMOS.BACKGROUND", e.getMessage());
        }
    }

    /**
     * Safe to call before tracking started, because locationManager stays null until a start
     * intent passes the null and STOP checks.
     */
    public void stopService() {
        Log.i("COSMOS.BACKGROUND", "Stopping location service");
        if (locationManager != null)
            locationManager.removeUpdates(this);

        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called from onDestroy as well, so the GPS subscription is released however the service
        // ends.
        stopService();
    }

}
