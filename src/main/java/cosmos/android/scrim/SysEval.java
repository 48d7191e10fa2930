/*
 * Binds script function names to Android system operations: launching and opening apps, checking
 * and requesting permissions, running commands, opening URLs, playing sounds, pausing, and
 * reporting OS and app version. Each handler gets the calling ScrBaseProc and the raw parameter
 * text. It reads arguments by position with P.getParam, evaluates each through P.evaluate, and
 * wraps the outcome in a ScrVar. Most handlers return null when the first parameter is empty.
 * Activities come from FormControl, either the main activity or the current one, and sound
 * playback writes temporary files for MediaPlayer.
 */
package cosmos.android.scrim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import cosmos.android.CosmosUtils;
import cosmos.android.R;
import cosmos.android.dataacess.DBACore;
import cosmos.android.ui.FormControl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SysEval implements FnEval {

    /**
     * Maps the same fifteen names as evaluateFunction to the same handlers, so a new function
     * needs an entry in both places to be reachable by either lookup.
     */
    @Override
    public void registerFunctions(FnRegistry reg) {
        reg.register("applaunch",      this::evaluateApplaunch);
        reg.register("appopen",        this::evaluateAppopen);
        reg.register("appversion",     this::evaluateAppversion);
        reg.register("checkpermission",this::evaluateCheckpermission);
        reg.register("eval",           this::evaluateEval);
        reg.register("execcmd",        this::evaluateExeccmd);
        reg.register("installapp",     this::evaluateInstallapp);
        reg.register("isappinstalled", this::evaluateIsappinstalled);
        reg.register("loadscript",     this::evaluateLoadscript);
        reg.register("openurl",        this::evaluateOpenurl);
        reg.register("osname",         this::evaluateOsname);
        reg.register("osversion",      this::evaluateOsversion);
        reg.register("requestpermission", this::evaluateRequestpermission);
        reg.register("sleep",          this::evaluateSleep);
        reg.register("syssound",       this::evaluateSyssound);
    }

    /**
     * Dispatches by exact, case-sensitive name comparison. configtasks and any unlisted name yield
     * null, the same value many handlers return when their first parameter is empty.
     */
    @Override
    public ScrVar evaluateFunction(ScrBaseProc P, String NomeFn, String Params){
        if (NomeFn.equals("applaunch")) {
            return evaluateApplaunch(P,Params);
        }
        if (NomeFn.equals("appopen")) {
            return evaluateAppopen(P,Params);
        }
        if (NomeFn.equals("appversion")) {
            return evaluateAppversion(P,Params);
        }
        if (NomeFn.equals("checkpermission")) {
            return evaluateCheckpermission(P,Params);
        }
        if (NomeFn.equals("eval")) {
            return evaluateEval(P,Params);
        }
        if (NomeFn.equals("execcmd")) {
            return evaluateExeccmd(P,Params);
        }
        if (NomeFn.equals("installapp")) {
            return evaluateInstallapp(P,Params);
        }
        if (NomeFn.equals("isappinstalled")) {
            return evaluateIsappinstalled(P,Params);
        }
        if (NomeFn.equals("loadscript")) {
            return evaluateLoadscript(P,Params);
        }
        if (NomeFn.equals("openurl")) {
            return evaluateOpenurl(P,Params);
        }
        if (NomeFn.equals("osname")) {
            return evaluateOsname(P,Params);
        }
        if (NomeFn.equals("osversion")) {
            return evaluateOsversion(P,Params);
        }
        if (NomeFn.equals("requestpermission")) {
            return evaluateRequestpermission(P,Params);
        }
        if (NomeFn.equals("syssound")) {
            return evaluateSyssound(P,Params);
        }
        if (NomeFn.equals("sleep")) {
            return evaluateSleep(P,Params);
        }
        if (NomeFn.equals("configtasks")) {
            return null;
        }
        return null;
    }

    /**
     * Starts the launcher activity of the package named by the first parameter. Returns true when
     * the package manager has a launch intent for it, false when getLaunchIntentForPackage gives
     * none (not installed or no launcher entry), and null when no id is given.
     */
    private ScrVar evaluateApplaunch(ScrBaseProc P, String Params){
        ScrVar result = null;
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            String appId = P.evaluate(tmp).getAsString();
            tmp = P.getParam(Params, 1);
            if(!tmp.equals(""))P.evaluate(tmp).getAsObject();
            tmp = P.getParam(Params, 2);
            if(!tmp.equals(""))P.evaluate(tmp).getAsString();
            PackageManager manager = FormControl.getMainActivity().getPackageManager();
            Intent i = manager.getLaunchIntentForPackage(appId);
            if (i != null) {
                FormControl.getMainActivity().startActivity(i);
                result = new ScrVar(Boolean.valueOf(true));
            } else {
                result = new ScrVar(Boolean.valueOf(false));
            }
        }
        return result;
    }

    /**
     * Delegates to CosmosUtils.appOpen with the package id and an optional class name, which stays
     * empty when the second parameter is absent; the boolean it returns becomes the result.
     */
    private ScrVar evaluateAppopen(ScrBaseProc P, String Params){
        Activity act = FormControl.getMainActivity();
        ScrVar result = null;
        String tmp = P.getParam(Params, 0);
        String appId = "";
        String className = "";
        if(!tmp.equals("")){
            appId = P.evaluate(tmp).getAsString();
            tmp = P.getParam(Params, 1);
            if(!tmp.equals(""))className = P.evaluate(tmp).getAsString();
            result= new ScrVar(Boolean.valueOf(CosmosUtils.appOpen(act, appId, className)));
        }
        return result;
    }

    /**
     * Prefixes the script's short permission name, so CAMERA is checked as
     * android.permission.CAMERA; the result is true only when the current activity holds that
     * grant.
     */
    private ScrVar evaluateCheckpermission(ScrBaseProc P, String Params){
        ScrVar result = null;
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            String permissionName = P.evaluate(tmp).getAsString();
            boolean checked = ActivityCompat.checkSelfPermission(FormControl.getInstance().getCurrentActivity(), "android.permission."+permissionName) == PackageManager.PERMISSION_GRANTED;
            result = new ScrVar(Boolean.valueOf(checked));
        }
        return result;
    }

    /**
     * Evaluates twice: the parameter is first evaluated to text, and that text is then evaluated
     * as an expression. A parameter that yields the string a+b therefore returns the value of a+b
     * in the current procedure.
     */
    private ScrVar evaluateEval(ScrBaseProc P, String Params){
        ScrVar result = null;
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            ScrVar cmd = P.evaluate(tmp);
            result = P.evaluate(cmd.getAsString());
        }
        return result;
    }

    /**
     * The first parameter gives the command, and every following parameter up to the first empty
     * slot is added as a separate argument. Returns true once the installer or process has been
     * started, false if starting threw, and null with no command; Runtime.exec does not wait for
     * the process to end.
     */
    private ScrVar evaluateExeccmd(ScrBaseProc P, String Params){
        ScrVar result = null;
        StringBuilder cmdLine = new StringBuilder();
        String tmp = P.getParam(Params, 0);
        int cmdPos = 0;
        if(!tmp.equals("")){
            String command = P.evaluate(tmp).getAsString();
            cmdLine.append(command);
            // The command is split at white space, as a single command line is; each further
            // argument is passed whole.
            List<String> cmdArgs = new ArrayList<>(Arrays.asList(command.trim().split("\\s+")));
            tmp = P.getParam(Params, 1);
            while(!tmp.equals("")){
                String param = P.evaluate(tmp).getAsString();
                cmdLine.append(" \"").append(param).append("\"");
                cmdArgs.add(param);
                // The index is cmdPos + 2 because slot 0 is the command and slot 1 was read before
                // the loop. With two extra arguments the reads are slots 1, 2 and 3, stopping at
                // the empty slot 3.
                tmp = P.getParam(Params, cmdPos + 2);
                cmdPos++;
            }
            try {
                // cmdLine wraps each extra argument in quotes, so it ends with .apk only when
                // there are no extra arguments. In that case the whole command is resolved to a
                // full path and handed to CosmosUtils.execApk instead of being run.
                if(cmdLine.toString().endsWith(".apk")) {
                    CosmosUtils.execApk(FormControl.getInstance().getCurrentActivity(),CosmosUtils.getFullPath(cmdLine.toString()));
                }else {
                    Runtime.getRuntime().exec(cmdArgs.toArray(new String[0]));
                }
                result = new ScrVar(Boolean.valueOf(true));
            } catch (Exception e) {
                if (SysParams.getInstance().DebugMode) {
                    Log.e("COSMOS.SCRIPT", e.getClass().getName()
                            + " executando "+Params+": " + e.getMessage());
                }
                result = new ScrVar(Boolean.valueOf(false));
            }
        }
        return result;
    }

    /**
     * Opens the store details page through a market: URI for the given package id; true means only
     * that the activity was started.
     */
    private ScrVar evaluateInstallapp(ScrBaseProc P, String Params){
        ScrVar result = null;
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            String appId = P.evaluate(tmp).getAsString();
            final Context context = FormControl.getMainActivity();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + appId));
            context.startActivity(i);
            result = new ScrVar(Boolean.valueOf(true));
        }
        return result;
    }

    private ScrVar evaluateIsappinstalled(ScrBaseProc P, String Params){
        ScrVar result = null;
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            String appId = P.evaluate(tmp).getAsString();
            PackageManager manager = FormControl.getMainActivity().getPackageManager();
            try {
                manager.getPackageInfo(
                        appId, PackageManager.GET_ACTIVITIES);
                result = new ScrVar(Boolean.valueOf(true));
            } catch (PackageManager.NameNotFoundException e) {
                result = new ScrVar(Boolean.valueOf(false));
            }
        }
        return result;
    }

    /**
     * Returns the stored script's text, not its result; null when the name is empty or DBACore
     * finds no script.
     */
    private ScrVar evaluateLoadscript(ScrBaseProc P, String Params){
        ScrVar result = null;
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            String name = P.evaluate(tmp).getAsString();
            CosmosScript script = DBACore.getInstance().loadScript(name);
            if(script!=null)result=new ScrVar(script.getScript());
        }
        return result;
    }

    /**
     * Cria som personalizado a partir de texto RTTTL.
     *
     * Escreve o texto em arquivo temporário e entrega ao MediaPlayer.
     */
    private MediaPlayer createCustomMIDISound(String soundName){
        // Returns null when the temporary file cannot be written. MediaPlayer.create also returns
        // null when it cannot play the file, so callers check for null.
        try {
            // Cria um arquivo temporário com a descrição do som personalizado
            File f = File.createTempFile("sound", ".rtttl");
            // The writer is closed before the player is created, so the full text is on disk when
            // MediaPlayer opens the file.
            FileWriter wr = new FileWriter(f);
            wr.write(soundName);
            wr.close();
            // Usa MediaPlayer para tocar o arquivo temporário
            MediaPlayer mp = MediaPlayer.create(FormControl.getContext(), Uri.fromFile( f ));
            return mp;
        }catch(IOException ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true for every call, including an empty parameter or a URL no activity can handle. A
     * failure to start the activity is only logged, and only in debug mode.
     */
    private ScrVar evaluateOpenurl(ScrBaseProc P, String Params){
        ScrVar result = new ScrVar(Boolean.valueOf(true));
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            String url = P.evaluate(tmp).getAsString();
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                FormControl.getMainActivity().startActivity(i);
            } catch (Exception e) {
                if (SysParams.getInstance().DebugMode) {
                    Log.e("COSMOS.SCRIPT", e.getClass().getName()
                            + " executando "+Params+": " + e.getMessage());
                }
            }
        }
        return result;
    }

    private ScrVar evaluateOsname(ScrBaseProc P, String Params){
        return new ScrVar("Android");
    }

    /**
     * Reports the numeric SDK API level as text, not the release name.
     */
    private ScrVar evaluateOsversion(ScrBaseProc P, String Params){
        return new ScrVar(""+Build.VERSION.SDK_INT);
    }

    /**
     * Asks the current activity to show the permission prompt with request code 1 and returns true
     * at once. requestPermissions does not wait for the user, so the grant must be read later, for
     * example with checkpermission.
     */
    private ScrVar evaluateRequestpermission(ScrBaseProc P, String Params){
        ScrVar result = new ScrVar(Boolean.valueOf(true));
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            String permissionName = P.evaluate(tmp).getAsString();
            ActivityCompat.requestPermissions(FormControl.getInstance().getCurrentActivity(),
                    new String[]{"android.permission."+permissionName}, 1);
        }
        return result;
    }

    /**
     * Plays one of five named RTTTL tunes, or a bundled raw resource for starwars, or, for any
     * other name, treats the name itself as RTTTL text. Playback runs asynchronously: the call
     * returns 0 right after start, and the completion listener resets and releases each player
     * when it finishes.
     */
    private ScrVar evaluateSyssound(ScrBaseProc P, String Params){
        //expression giving the sound name
        String tmp = P.getParam(Params, 0);
        //if sound name is not nothing
        if(!tmp.equals("")){
            //extract desired sound name from parameter
            String soundName = P.evaluate(tmp).getAsString();
            //declare sound object variable
            MediaPlayer mp = null;
            //handle each known sound
            if(soundName.equals("beep")){
                mp = createCustomMIDISound(
                        "beep:d=4,o=4,b=500:c"
                );
            }else if(soundName.equals("asterisk")){
                mp = createCustomMIDISound(
                        "asterisk:d=4,o=4,b=500:4e,8d,8c"
                );
            }else if(soundName.equals("exclamation")){
                mp = createCustomMIDISound(
                        "exclamation:d=4,o=4,b=300:e,4c"
                );
            }else if(soundName.equals("hand")){
                mp = createCustomMIDISound(
                        "hand:d=4,o=4,b=800:c,d,e,f,g"
                );
            }else if(soundName.equals("question")){
                mp = createCustomMIDISound(
                        "question:d=4,o=4,b=200:d,2a#"
                );
            }else if(soundName.equals("starwars")){
                mp = MediaPlayer.create(FormControl.getContext(), R.raw.starwars);
            } else {
                // Any other name is written to the file unchanged, so a script can pass its own
                // tune text; if MediaPlayer cannot play it, create returns null and nothing plays.
                try {
                    File f = File.createTempFile("sound", ".rtttl");
                    FileWriter wr = new FileWriter(f);
                    wr.write(soundName);
                    wr.close();
                    mp = MediaPlayer.create(FormControl.getContext(), Uri.fromFile(f));
                }catch(IOException ex){
                    if (SysParams.getInstance().DebugMode)
                        Log.e("COSMOS.SCRIPT", ex.getClass().getName()+" executando "+Params+": " + ex.getMessage());
                }
            }
            // A null player, from a failed write or an unplayable tune, is skipped without any
            // message.
            if(mp!=null) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer p) {
                        p.reset();
                        p.release();
                    }
                });
                mp.start();
            }
        }
        return new ScrVar(Integer.valueOf(0));
    }

    /**
     * Blocks the thread running the script for the given number of milliseconds. An interrupt ends
     * the wait early and is ignored, and a negative value makes Thread.sleep throw
     * IllegalArgumentException, which is not caught here.
     */
    private ScrVar evaluateSleep(ScrBaseProc P, String Params){
        ScrVar result = new ScrVar(Integer.valueOf(0));
        String tmp = P.getParam(Params, 0);
        if(!tmp.equals("")){
            long timeToWait = P.evaluate(tmp).getAsInteger();
            try {
                Thread.sleep(timeToWait);
            } catch(InterruptedException e){}
        }
        return result;
    }

    /**
     * Reads the versionName of this app's own package; the empty string stays as the result if the
     * lookup throws.
     */
    private ScrVar evaluateAppversion(ScrBaseProc P, String Params){
        ScrVar result = new ScrVar("");
        try {
            Context context = FormControl.getMainActivity();
            String packageName = context.getPackageName();
            result.setAsString(context.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }
}
