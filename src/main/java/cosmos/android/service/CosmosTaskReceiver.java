/*
 * Target of the scheduled task alarms. For each alarm it runs the Lisp script whose id is in the
 * script_id extra. It first hands the receiving context to FormControl so the script has a context
 * to use. A missing script is skipped, and a script error is logged.
 */
package cosmos.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.CosmosScript;
import cosmos.android.scrim.ScrLispProc;
import cosmos.android.ui.FormControl;

public class CosmosTaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set before evaluation so the script can work with a context even when no activity is
        // open, as is the case for an alarm broadcast.
        FormControl.setContext(context);
        Log.i("COSMOS.BACKGROUND", "CosmosTaskReceiver.onReceive");
        // getInt yields 0 when the extra is missing, and loadScript is then asked for id 0.
        Integer scriptId = intent.getExtras().getInt("script_id");
        CosmosScript script = DBACore.getInstance().loadScript(scriptId);
        ScrLispProc proc = new ScrLispProc();
        if (script != null) {
            try {
                proc.evaluate(script.getScript());
                Log.i("COSMOS.BACKGROUND", "Executado script " + scriptId + " executed");
            } catch (Exception e) {
                Log.e("COSMOS.BACKGROUND", "" + e.getMessage());
            }
        }
    }
}
