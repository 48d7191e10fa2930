/*
 * Background worker that evaluates one stored Lisp script, named by the intent's script_name
 * extra. IntentService handles queued intents one at a time on a worker thread. An unknown name
 * does nothing, and a failing script is only logged.
 */
package cosmos.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.CosmosScript;
import cosmos.android.scrim.ScrBaseProc;
import cosmos.android.scrim.ScrLispProc;

public class CosmosPullService extends IntentService {

    public CosmosPullService() {
        super("CosmosService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Assumes the intent carries extras; the name is looked up in DBACore.
        String scriptName = intent.getExtras().getString("script_name");
        CosmosScript script = DBACore.getInstance().loadScript(scriptName);
        ScrBaseProc proc = new ScrLispProc();
        if (script != null) {
            try {
                proc.evaluate(script.getScript());
            } catch (Exception e) {
                Log.e("COSMOS.BACKGROUND", e.getMessage());
            }
        }
    }
}
