/*
 * Runs the startup checks, then opens the app's first form. onCreate and onResume both call
 * verificaCosmos, which checks the database, the cache and read/write access to the data path.
 * When CosmosUtils reports that the data must be moved, they first ask for storage access: a
 * folder picker on Android R and later, or the WRITE_EXTERNAL_STORAGE permission before that.
 * After a successful check, onResume runs a database update when the app version has changed,
 * processes received sync files and opens the init form. The checkingDb flag stops onResume from
 * checking again while a request is pending, and closeOnNextResume closes the activity once the
 * user comes back from the forms.
 */
package cosmos.android.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cosmos.android.CosmosUtils;
import cosmos.android.dataacess.DBACore;
import cosmos.android.msync.MobileSync;
import cosmos.android.service.CosmosConnectionChanged;
import cosmos.android.service.ScheduleExecuteScript;

import java.io.File;
import java.io.IOException;

public class CosmosInitActivity extends AppCompatActivity {
    private static final String PREF_NAME = "CosmosPrefs";
    private static final String KEY_APP_VERSION = "AppVersion";
    /**
     * Request code sent with the storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    public static final int MOVE_DATA_DB_REQUEST = 32;
    /**
     * Set by the thread that opens the init form, so the next onResume finishes this activity
     * instead of checking again.
     */
    private boolean closeOnNextResume = false;
    private ActivityResultLauncher<Intent> openDocumentTreeLauncher;
    private final Handler msgHandler = new Handler();
    /**
     * True while a permission request or folder pick is pending; onResume skips its checks until a
     * callback clears it.
     */
    private boolean checkingDb = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(cosmos.android.R.layout.main);

        FormControl.setMainActivity(this);
        FormControl.getInstance().setCurrentActivity(this);
        // Registered in onCreate because a launcher must be registered before the activity is
        // started. A cancelled pick or missing data also clears checkingDb, so the next resume
        // checks again.
        openDocumentTreeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent dt = result.getData();
                    if (dt != null){
                        verificaCosmos(dt.getData());
                    }
                }
                checkingDb = false;
            }
        );

        // The result is not used here; onResume runs the same checks right after onCreate and acts
        // on that result.
        if(CosmosUtils.needMoveDataDB()) {
            if (getUserPermission(MOVE_DATA_DB_REQUEST)) verificaCosmos();

        } else verificaCosmos();

        // Done on every creation of the activity, after the checks have started.
        ScheduleExecuteScript.configAlarms(this);
        CosmosConnectionChanged.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (closeOnNextResume) {
            finish();
        } else if(!checkingDb){
            boolean result = false;
            if(CosmosUtils.needMoveDataDB()) {
                if (getUserPermission(MOVE_DATA_DB_REQUEST)) {
                        result = verificaCosmos(); //Se veio aqui e tem permissão, verifica tudo
                }
            }
            else result = verificaCosmos();

            // Runs before the verification result is checked, so an update is attempted even when
            // verification failed, but only once the data is in the app's own folder: until it is
            // moved there is no database to update.
            if (!CosmosUtils.needMoveDataDB()) checkUpdate();

            if (result) {
                DBACore.getInstance();
                MobileSync msync = MobileSync.getInstance();
                // Errors in processing received files are ignored, so startup still reaches the
                // init form.
                try {
                    msync.processReceivedFiles(msync.getLocalPctohh());
                    msync.convertPdbsToSql(msync.getLocalPctohh());
                } catch (Exception ex) {
                    //Ignora erros
                }
                // goToInitForm runs off the UI thread, and the flag is set only after it returns.
                new Thread(() -> {
                    FormControl.getInstance().goToInitForm();
                    closeOnNextResume = true;
                }).start();
            } else {
                // A failed check closes the activity.
                finish();
            }
        }
    }

    /**
     * Returns true only below Android R when WRITE_EXTERNAL_STORAGE is already granted, and it
     * clears checkingDb in that case. Otherwise it starts an async request and returns false with
     * checkingDb still true. On R and later it always opens the folder picker, starting at
     * Cosmos/db through the app's FileProvider. The launcher's callback then calls verificaCosmos
     * with the picked URI.
     */
    public boolean getUserPermission(int permissionValue){
        checkingDb = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            File f = new File(CosmosUtils.getExternalStorageDirectory() + "/Cosmos/db");

            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f));
            openDocumentTreeLauncher.launch(intent);
            return false;
        } else {
            if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                checkingDb = false;
                return true;
            } else{
                ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE},permissionValue);
                return false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if (requestCode==MOVE_DATA_DB_REQUEST){
            // A grant runs the checks, but their result is not used here. The cleared flag makes
            // the next onResume check again, and ask again if the data still has to be moved.
            if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) verificaCosmos();
            else  Toast.makeText(this,"Permissao negada",Toast.LENGTH_LONG).show();
            checkingDb = false;
        }
    }

    public boolean verificaCosmos(){
        return verificaCosmos(null); // passa nulo para continuar usando o fsys
    }

    /**
     * Each check runs only if the one before it passed, because && short-circuits. Any exception
     * is reported through printException and gives false.
     */
    public boolean verificaCosmos(Uri uri){ //Sobrecarga verificaCosmos que recebe uma uri de destino para MovebleBd
        try {
            return (CosmosUtils.verificaBaseCosmos(uri) &&
                    CosmosUtils.verificaDadosCache() &&
                    CosmosUtils.checkPathRWPermission());
        } catch(Exception ex){
            CosmosUtils.printException(ex,this,msgHandler);
        }
        return false;
    }

    /**
     * A missing saved version reads as an empty string, so a first run with a non-empty version
     * updates. The new version is saved only after update returns, so an update that throws is
     * tried again on the next resume.
     */
    private void checkUpdate() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        String currentVersion = CosmosUtils.getAppVersion();
        String savedVersion = prefs.getString(KEY_APP_VERSION, "");

        if (!currentVersion.equals(savedVersion)) {
            update();

            // salva a versao nova
            prefs.edit().putString(KEY_APP_VERSION, currentVersion).apply();
        }
    }

    /**
     * Copies the empty.db asset over db/empty.db and lets DBACore update the live database from
     * it. The progress is set to 0 of 0..1. An IOException becomes a RuntimeException, and the
     * finally block closes the progress in every case.
     */
    private void update() {
        DBACore dba = DBACore.getInstance();
        String upfn = CosmosUtils.getFullPath("db/empty.db");
        CosmosProgress prog = new CosmosProgress(FormControl.getContext());
        prog.set("Cosmos","Atualizando base de dados...", 0,0,1);
        try {
            CosmosUtils.copyFileFromAssets("empty.db", upfn, true, true);
            dba.updateDatabase(upfn, prog);

        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            prog.onFinish();
        }
    }
}
