/*
 * Runs the app's stored Lisp event scripts whenever the device's connectivity changes. A single
 * receiver is registered at runtime through register, and onReceive sorts each broadcast into up
 * or down by reading the active network. Up scripts start on background threads, while down
 * scripts run one after another before onReceive returns. In both cases the scripts come from
 * DBACore and share one interpreter that is created per broadcast.
 */
package cosmos.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.CosmosScript;
import cosmos.android.scrim.ScrBaseProc;
import cosmos.android.scrim.ScrLispProc;
import cosmos.android.ui.CosmosEvent;

public class CosmosConnectionChanged extends BroadcastReceiver {
    /**
     * Remembers the application context that already holds a receiver, so repeated register calls
     * do not stack duplicate receivers that would run every script more than once.
     */
    private static Context registeredIn;

    /**
     * A receiver declared only in the manifest no longer gets CONNECTIVITY_CHANGE (Android 7 and
     * later), so the app registers one at its start, once per application.
     */
    public static synchronized void register(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context, not the caller's context, means calls from
        // different activities of the same app all count as one registration.
        if (registeredIn != app) {
            ContextCompat.registerReceiver(app, new CosmosConnectionChanged(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED);
            registeredIn = app;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A missing active network counts as disconnected, so the down scripts also run when no
        // network exists at all.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            onConnectivityUP(context);
        } else {
            onConnectivityDown(context);
        }
    }

    /**
     * Loads the ConnectivityUp scripts, skipping any entry whose script text is null; a null array
     * means no scripts are configured and nothing runs.
     */
    private void onConnectivityUP(Context context) {

        final ScrBaseProc proc = new ScrLispProc();
        CosmosScript[] scripts = DBACore.getInstance().getEventScripts(CosmosEvent.ConnectivityUp);
        if (scripts != null)
            for (int i = 0; i < scripts.length; i++) {
                final String script = scripts[i].getScript();
                if (script != null) {
                    try {
                        // Each up script starts on its own new thread, all using this one
                        // interpreter, and onReceive returns without waiting for them. A failing
                        // script is logged on its own thread.
                        new Thread() {
                            public void run() {
                                try {
                                    proc.evaluate(script);
                                } catch (Exception e) {
                                    Log.e("COSMOS.CosmosConnectionChanged", "" + e.getMessage());
                                }
                            }
                        }.start();

                    } catch (Exception e) {
                        Log.e("COSMOS.CosmosConnectionChanged", "" + e.getMessage());
                    }
                }
            }
    }

    /**
     * Evaluates the ConnectivityDown scripts in array order on the receiver's own thread, all on
     * one interpreter, so a later script can see variables set by an earlier one; a script that
     * throws is logged and the loop goes on.
     */
    private void onConnectivityDown(Context context) {

        final ScrBaseProc proc = new ScrLispProc();
        CosmosScript[] scripts = DBACore.getInstance().getEventScripts(CosmosEvent.ConnectivityDown);
        if (scripts != null)
            for (int i = 0; i < scripts.length; i++) {
                String script = scripts[i].getScript();
                if (script != null) {
                    try {
                        proc.evaluate(script);
                    } catch (Exception e) {
                        Log.e("COSMOS.CosmosConnectionChanged", "" + e.getMessage());
                    }
                }
            }
    }
}
