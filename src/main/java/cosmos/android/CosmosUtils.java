/*
 * Static helpers for the Android app: date parsing and day arithmetic, newline-separated
 * "key=value" option lists, modal dialogs, path resolution, file and database copying, HTTP calls,
 * file logging, amounts written out in Portuguese words, and opening or sharing files through a
 * FileProvider. Most UI and path helpers reach the app through FormControl's main or current
 * activity, and the database helpers go through the DBACore singleton, so those objects must be
 * available when the helpers are called. Relative paths pass through getFullPath into the app data
 * directory, or into its databases folder when they start with "db/". provideResourcePath falls
 * back from that directory to external storage, then to assets, then to a background repository
 * download. verificaBaseCosmos moves the legacy external data.db into the app, and changeDatabase
 * swaps database files while the connection is closed. The one static field, has1914Bug, is
 * computed at class load and read by daysBetween.
 */
package cosmos.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.html2pdf.HtmlConverter;

import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.ScrVar;
import cosmos.android.scrim.SysParams;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosDialog;
import cosmos.android.ui.CosmosInputDialog;
import cosmos.android.ui.ExceptionShower;
import cosmos.android.ui.FormControl;
import cosmos.android.ui.FormList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CosmosUtils
{
    /**
     * Computed once when the class loads. daysBetween reads it to decide whether dates up to
     * 1914-01-01 get a correction.
     */
    public static boolean has1914Bug = checkHas1914bug();

    /**
     * Builds local midnight of 1 January 1914 and compares its epoch milliseconds with a fixed
     * threshold. It returns true when the platform calendar places that instant earlier than the
     * threshold.
     */
    private static boolean checkHas1914bug()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(1914, 0, 1, 0, 0, 0);
        // Calendar.getInstance carries the current milliseconds, so they are zeroed here. Without
        // this the compared value would drift by up to 999 ms between runs.
        calendar.set(Calendar.MILLISECOND, 0);
        return (calendar.getTimeInMillis() < -1767139200000L);
    }

    /**
     * Counts whole calendar days from date1 to date2. The result is positive when date2 is later.
     * Both times are first truncated to local midnight, so 2020-03-07 23:00 and 2020-03-09 01:00
     * give 2. Both dates must be non-null, because setTime reads them directly.
     */
    public static int daysBetween(Date date1, Date date2){
        Calendar cal1 = Calendar.getInstance(), cal2 = Calendar.getInstance();
        cal1.setTime(date1); cal2.setTime(date2);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        // Both corrections stay zero unless has1914Bug is set, so on calendars without the flag
        // the arithmetic is a plain difference.
        long corrOffset1=0, corrOffset2=0;
        if (has1914Bug){
            // Compensa o deslocamento do bug do Android nas datas ate 01/01/1914.
            if ((cal1.get(Calendar.YEAR) < 1914) ||
                    ((cal1.get(Calendar.YEAR)==1914) && (cal1.get(Calendar.MONTH) == Calendar.JANUARY) && (cal1.get(Calendar.DAY_OF_MONTH) == 1)))
                corrOffset1 = -836000;
            // The same check as for cal1. A date exactly on 1914-01-01 is corrected too, not only
            // earlier years.
            if ((cal2.get(Calendar.YEAR) < 1914) ||
                    ((cal2.get(Calendar.YEAR)==1914) && (cal2.get(Calendar.MONTH) == Calendar.JANUARY) && (cal2.get(Calendar.DAY_OF_MONTH) == 1)))
                corrOffset2 = -836000;
        }
        // Adding each date's zone and DST offsets measures the gap in local wall-clock time.
        // Across a spring-forward change, the raw gap between midnights is 82,800,000 ms. The
        // later date's extra 3,600,000 ms DST offset brings it to 86,400,000, which gives exactly
        // 1. The long division truncates toward zero before the cast to int.
        return (int)( ( (cal2.getTimeInMillis()+cal2.get(Calendar.ZONE_OFFSET)+cal2.get(Calendar.DST_OFFSET)+corrOffset2) - (cal1.getTimeInMillis()+cal1.get(Calendar.ZONE_OFFSET)+cal1.get(Calendar.DST_OFFSET)+corrOffset1)) / (24 * 60 * 60 * 1000));
    }

    /**
     * Converts density-independent pixels to physical pixels with the standard 160-dpi baseline.
     * For example, 10 dp at 480 dpi gives 30, and 3 dp at 213 dpi gives 639 / 160 = 3 after
     * integer truncation. If the main activity or its window cannot be reached, any exception
     * returns the dp value unchanged.
     */
    public static int dpToPixels(int dpValue)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        try
        {
            FormControl.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Multiplying before dividing keeps integer precision. Dividing first would turn 213 /
            // 160 into 1.
            return (dpValue * metrics.densityDpi) / 160;
        }
        catch(Exception e) {
            return dpValue;
        }
    }

    /**
     * Unlike dpToPixels, nothing is caught here, so a missing main activity raises the exception
     * to the caller.
     */
    public static int getDisplayDensity()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        FormControl.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * Accepts "yyyy-MM-dd", "dd/MM/yyyy", either followed by " HH:mm:ss", or a number of days
     * counted from 1904-01-01. "2023-05-17 08:30:00" and "17/05/2023" follow the first two
     * branches, and "45000.7" becomes day 45000. A null date throws NullPointerException, because
     * length() is called outside the try blocks.
     */
    public static Date parseDateDef(String date, Date defaultValue)
    {
        if ((date.length() >= 10) && (date.charAt(4) == '-') && (date.charAt(7) == '-'))
        {
            try
            {
                int year = Integer.parseInt(date.substring(0, 4)), month = Integer.parseInt(date.substring(5, 7)), day = Integer.parseInt(date.substring(8, 10)),
                        hour=0, min=0, sec=0;
                // The time is read only when the text is at least 19 characters long. It comes
                // from fixed positions 11-13, 14-16 and 17-19, and the separators between them are
                // not checked.
                if (date.length() >= 19) {
                    hour = Integer.parseInt(date.substring(11, 13));
                    min = Integer.parseInt(date.substring(14, 16));
                    sec = Integer.parseInt(date.substring(17, 19));
                }
                // The deprecated Date constructor takes the year minus 1900 and a zero-based
                // month, in the local time zone. It is lenient, so "2023-02-30" yields 2 March
                // 2023 instead of the default.
                return new Date(year - 1900, month - 1, day, hour, min, sec);
            }
            catch (Exception e)
            {
                return defaultValue;
            }
        }
        else
            if ((date.length() >= 10) && (date.charAt(2) == '/') && (date.charAt(5) == '/'))
            {
                try
                {
                    int year = Integer.parseInt(date.substring(6, 10)), month = Integer.parseInt(date.substring(3, 5)), day = Integer.parseInt(date.substring(0, 2)),
                            hour=0, min=0, sec=0;
                    if (date.length() >= 19) {
                        hour = Integer.parseInt(date.substring(11, 13));
                        min = Integer.parseInt(date.substring(14, 16));
                        sec = Integer.parseInt(date.substring(17, 19));
                    }
                    return new Date(year - 1900, month - 1, day, hour, min, sec);
                }
                catch (Exception e)
                {
                    return defaultValue;
                }
            }
            else try
            {
                // Any other text is parsed as a float and truncated toward zero. Empty or
                // non-numeric text throws NumberFormatException, which returns defaultValue.
                return daysToDate((int) Float.parseFloat(date));
            }
            catch (Exception e)
            {
                return defaultValue;
            }
    }

    /**
     * Counts days forward (or back, for negatives) from local midnight of 1904-01-01. Calendar.add
     * moves by calendar days, so a DST change never shifts the time of day. For example, 366 gives
     * 1905-01-01, because 1904 is a leap year.
     */
    public static Date daysToDate(int days)
    {
        // 1904-01-01 = 0
        Date date = new Date(1904-1900, 1-1, 1, 0, 0, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Same three input forms as parseDateDef, but any time part is ignored, so the result is
     * always local midnight.
     */
    public static Date parseSimpleDateDef(String date, Date defaultValue)
    {
        if ((date.length() >= 10) && (date.charAt(4) == '-') && (date.charAt(7) == '-'))
        {
            try
            {
                int year = Integer.parseInt(date.substring(0, 4)), month = Integer.parseInt(date.substring(5, 7)), day = Integer.parseInt(date.substring(8, 10));
                return new Date(year - 1900, month - 1, day);
            }
            catch (Exception e)
            {
                return defaultValue;
            }
        }
        else
        if ((date.length() >= 10) && (date.charAt(2) == '/') && (date.charAt(5) == '/'))
        {
            try
            {
                int year = Integer.parseInt(date.substring(6, 10)), month = Integer.parseInt(date.substring(3, 5)), day = Integer.parseInt(date.substring(0, 2));
                return new Date(year - 1900, month - 1, day);
            }
            catch (Exception e)
            {
                return defaultValue;
            }
        }
        else try
        {
            return daysToDate((int) Float.parseFloat(date));
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Double.parseDouble throws for null as well as for bad text, and the catch turns both into
     * defaultValue. The result is boxed.
     */
    public static Double parseDoubleDef(String value, double defaultValue)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Integer.parseInt does not trim, so " 5" or "5.0" returns defaultValue. A null value also
     * falls into the catch.
     */
    public static int parseIntDef(String value, int defaultValue)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Builds an SQL string literal by doubling each embedded single quote. For example, O'Neil
     * becomes 'O''Neil'. A null argument throws NullPointerException.
     */
    public static String quotedStr(String sql)
    {
        return  "'" + sql.replace("'", "''") + "'";
    }

    /**
     * Produces exactly size bytes. Characters beyond size are cut off, missing positions are
     * zero-filled, and each char keeps only its low 8 bits. For example, ("AB", 4) gives {65, 66,
     * 0, 0}. A size of 0 or less returns null.
     */
    public static byte[] ToByteArray(String str, int size)
    {
        byte[] result;
        int len = str.length();
        if (size > 0)
        {
            result = new byte[size];
            for (int i = 0; i < size; i++)
                if (i >= len)
                    result[i] = 0;
                else
                    result[i] = (byte) str.charAt(i);
        }
        else
            result = null;
        return result;
    }

    /**
     * Splits the options on newlines and keeps the part before the first '=' on each line. For
     * example, "1=Sim\n2=Nao" gives ["1", "2"]. Blank options return null, and null options throw,
     * unlike getOptionsValues. String.split drops trailing empty lines.
     */
    public static String[] getOptionsKeys(String options)
    {
        if (options.trim().equals(""))
            return null;
        else
        {
            String[] keyvalue = options.split("\n");
            for(int i=0; i<keyvalue.length; i++)
            {
                int sep = keyvalue[i].indexOf("=");
                // sep > 0, so a line with no '=' or one starting with '=' is returned whole as its
                // key. getOptionsValues uses >= 0 instead.
                if (sep > 0)
                    keyvalue[i] = keyvalue[i].substring(0, sep);
            }
            return keyvalue;
        }
    }

    /**
     * Returns the text after the first '=' on each line. For example, "1=Sim\n2=Nao" gives ["Sim",
     * "Nao"]. Lines without '=' are kept whole. Null or blank options return null.
     */
    public static String[] getOptionsValues(String options)
    {
        if (options==null)
            return null;
        else
        if (options.trim().equals(""))
            return null;
        else
        {
            String[] keyvalue = options.split("\n");
            for(int i=0; i<keyvalue.length; i++)
            {
                int sep = keyvalue[i].indexOf("=");
                if (sep >= 0)
                    keyvalue[i] = keyvalue[i].substring(sep+1);
            }
            return keyvalue;
        }
    }

    /**
     * idx counts lines from 0, and an index past the last line throws
     * ArrayIndexOutOfBoundsException. For example, ("1=Sim\n2=Nao", 1) gives "2". A line with no
     * '=' or a leading '=' yields null.
     */
    public static String getOptionKey(String options, int idx)
    {
        if (options.trim().equals(""))
            return null;
        else
        {
            String[] keyvalue = options.split("\n");
            int sep = keyvalue[idx].indexOf("=");
            if (sep > 0)
                return keyvalue[idx].substring(0, sep);
            else
                return null;
        }
    }

    /**
     * Returns the key of the last line containing value. It returns "" when no line matches and
     * null when options are blank. For example, ("1=Sim\n2=Nao", "Na") gives "2".
     */
    public static String getOptionKeyByValue(String options, String value)
    {
        String key = "";
        if (options.trim().equals(""))
            return null;
        else
        {
            String[] keyvalue = options.split("\n");
            for(int i=0; i<keyvalue.length; i++)
            {
                // The substring test covers the whole line, key included. So searching for "1"
                // matches "1=Sim" through its key, and a later line containing "1" would replace
                // that key.
                if (keyvalue[i].contains(value))
                {
                    int sep = keyvalue[i].indexOf("=");
                    if (sep >= 0)
                        key = keyvalue[i].substring(0, sep);
                }
            }
            return key;
        }
    }

    /**
     * Returns the text after the first '=' on line idx, or null when that line has no '='. An idx
     * past the last line throws ArrayIndexOutOfBoundsException.
     */
    public static String getOptionValue(String options, int idx)
    {
        if (options.trim().equals(""))
            return null;
        else
        {
            String[] keyvalue = options.split("\n");
            int sep = keyvalue[idx].indexOf("=");
            if (sep >= 0)
                return keyvalue[idx].substring(sep+1);
            else
                return null;
        }
    }

    /**
     * Shows a dialog on the current activity and returns the code of the chosen button. It returns
     * -1 without showing anything when that activity is finishing. Forms use CosmosDialog, and any
     * other activity goes through showAlertDialog.
     */
    public static int showDialog(String title, String message, String[] buttons)
    {
        Activity frm = FormControl.getInstance().getCurrentActivity();
        if (frm.isFinishing()) {
            Log.e("COSMOS DEBUG","Show Dialog falhou porque o form atual esta sendo fechado");
            return -1;
        }
        if (!(frm instanceof CosmosBaseForm))
            return showAlertDialog(frm, title, message, buttons);
        CosmosDialog dialogo = CosmosDialog.createInUiThread((CosmosBaseForm)frm,title,message,buttons);
        // The result code is read after showModal returns, and only then is the dialog dismissed.
        dialogo.showModal();
        int res = dialogo.getResultCode();
        dialogo.dismiss();
        return res;
    }

    /**
     * showDialog for an activity that is not a form, such as the launcher: up to three buttons.
     * Off the UI thread it waits for the choice; on the UI thread it only shows the message.
     */
    private static int showAlertDialog(final Activity frm, final String title, final String message, final String[] buttons)
    {
        // A one-element array lets the click lambda write the result. It stays -1 if no button has
        // been chosen by the time the method returns.
        final int[] result = {-1};
        // The latch is released by the dismiss listener. An AlertDialog button click dismisses the
        // dialog, so every choice releases it.
        final CountDownLatch closed = new CountDownLatch(1);
        frm.runOnUiThread(() -> {
            // Maps the platform's button constants to positions in buttons: positive is 0,
            // negative is 1 and neutral is 2. These match the order in which the buttons are added
            // below.
            DialogInterface.OnClickListener pick = (d, which) -> result[0] = which == DialogInterface.BUTTON_POSITIVE ? 0 : which == DialogInterface.BUTTON_NEGATIVE ? 1 : 2;
            // The dialog is not cancelable, so the back key or a tap outside cannot close it
            // without a choice. buttons must hold at least one label, or the lookup fails inside
            // the UI runnable.
            AlertDialog.Builder builder = new AlertDialog.Builder(frm).setTitle(title).setMessage(message)
                    .setCancelable(false).setOnDismissListener(d -> closed.countDown()).setPositiveButton(buttons[0], pick);
            if (buttons.length > 1) builder.setNegativeButton(buttons[1], pick);
            if (buttons.length > 2) builder.setNeutralButton(buttons[2], pick);
            builder.show();
        });
        // The method waits only off the main thread. Awaiting on the main thread would block the
        // very thread that must show the dialog and count the latch down. There, runOnUiThread
        // runs the builder at once and the method returns -1 straight away.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            try
            {
                closed.await();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that await cleared. The method then returns whatever
                // result was set so far, usually -1.
                Thread.currentThread().interrupt();
            }
        }
        return result[0];
    }

    /**
     * The current activity must be a CosmosBaseForm, because it is cast without the check that
     * showDialog makes. It returns null when that activity is finishing. Password masking is
     * applied with setPassword after the dialog is created.
     */
    public static String showInputDialog(String title, String message, int maxChars, boolean passwordControl, String defaultValue)
    {
        Activity frm = FormControl.getInstance().getCurrentActivity();
        if (frm.isFinishing()) {
            Log.e("COSMOS DEBUG","Show Dialog falhou porque o form atual esta sendo fechado");
            return null;
        }
        CosmosInputDialog dialog = CosmosInputDialog.createInUiThread((CosmosBaseForm)frm, title, message, maxChars, false, defaultValue);
        if (passwordControl) dialog.setPassword();
        dialog.showModal();
        return dialog.getResult();
    }

    /**
     * True when at least one activity can handle an intent with this action and the default
     * category.
     */
    public static boolean isIntentAvailable(Context context, String action)
    {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Builds the data path from the platform data directory and this class's Java package name
     * (cosmos.android), not from a Context. The databases, files, logs, apks and msync paths all
     * derive from it.
     */
    public static String getAppDataPath()
    {
        return Environment.getDataDirectory() + "/data/" + CosmosUtils.class.getPackage().getName();
    }

    public static String getAppDatabasesPath()
    {
        return getAppDataPath() + "/databases";
    }

    /**
     * Moves the legacy data.db from external storage into the app databases folder. It returns
     * true when there is nothing to move. Otherwise it returns renameTo's result, which is false
     * when the file cannot be moved as a plain rename.
     */
    public static boolean moveDataDBtoAppDirectory()
    {
        boolean result = true;// assume true por conta de nao ter o arquivo data.db antigo
        String oldPath = getExternalStorageDirectory() + "/Cosmos/db/data.db";
        File oldFilePath = new File(oldPath);
        // Se já existe base antiga, neste caso, move a mesma para o novo diretório
        if (oldFilePath.exists())
        {
            String newPath = getAppDatabasesPath() + "/data.db";
            File newFilePath = new File(newPath);
            // The existing target is deleted first, because renameTo is not guaranteed to replace
            // an existing file.
            if (newFilePath.exists())
                newFilePath.delete();
            result = oldFilePath.renameTo(newFilePath);
        }
        return result;
    }

    public static String getExternalStorageDirectory()
    {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String getCosmosPath()
    {
        return getAppDataPath();
    }

    /**
     * Maps a path under the external storage root. Backslashes become slashes, and relative paths
     * go under the Cosmos folder. For example, "img\a.png" gives "<ext>/Cosmos/img/a.png". An
     * absolute "/img/a.png" is appended directly as "<ext>//img/a.png", and file APIs read the
     * doubled slash as one.
     */
    public static String getStoragePath(String path)
    {
        // A idéia é saber se o caminho está mapeado em outra partição externa (talvez um cartão de memória)
        String path2 = path.replace("\\", "/");
        if (path2.startsWith("/"))
            return getExternalStorageDirectory() + "/" +path2;
        else
            return getExternalStorageDirectory() + "/Cosmos/" + path2;
    }

    /**
     * Resolves a path to an absolute one: absolute paths are kept, "db/x.db" becomes
     * "<databases>/x.db", and anything else such as "img/a.png" goes under the app data path.
     * openPath, provideResourcePath, httpDownload, shareFile and appOpen all resolve through this
     * method.
     */
    public static String getFullPath(String path)
    {
        String path2 = path.replace("\\", "/");
        if (path2.startsWith("/"))
            return path2;
        else
        if (path2.startsWith("db/"))
            return getAppDatabasesPath() + "/" + path2.substring(3);
        else
            return getCosmosPath()+"/"+path2;
    }

    /**
     * Absolute paths are opened directly, and FileNotFoundException propagates. Relative paths try
     * the resolved file first and then fall back to an asset with the same slash-converted path.
     * An IOException from the asset lookup propagates.
     */
    public static InputStream openPath(String path) throws IOException
    {
        String path2 = path.replace("\\", "/");
        if (path2.startsWith("/"))
            return new FileInputStream(path2);
        else
        {
            try
            {
                return new FileInputStream(getFullPath(path2));
            }
            catch (Exception e)
            {
                return FormControl.getMainActivity().getResources().getAssets().open(path2);
            }
        }
    }

    /**
     * Returns the current grant state. When the permission is missing, it also starts an
     * asynchronous request and still returns false. The user's answer arrives later in the
     * activity's permission callback with request code 1, so callers must retry afterwards.
     */
    public static boolean checkAndRequestPermission(String permission)
    {
        Activity frm = FormControl.getInstance().getCurrentActivity();
        boolean result = ActivityCompat.checkSelfPermission(frm,permission) == PackageManager.PERMISSION_GRANTED;
        if (!result)
        {
            final int READ_REQUEST_CODE = 1;
            ActivityCompat.requestPermissions(frm, new String[]{permission}, READ_REQUEST_CODE);
        }
        return result;
    }


    /**
     * Finds a local file for a resource, trying sources in a fixed order: the app path, then
     * external storage, then assets, then a repository download. Each fallback runs only if its
     * flag is set. A "[density]" placeholder is replaced first. When the download is used, the
     * returned path may not exist yet.
     */
    public static String provideResourcePath(String image, boolean getFromAssets, boolean getFromStorage, boolean downloadFromRep) throws IOException // Se não houver o arquivo, baixa do Rep
    {
        // Verifica a densidade da tela
        String image2 = image.replace("\\", "/");

        // Picks the largest density bucket whose threshold the screen reaches. For example, at 420
        // dpi, "img/[density]/logo.png" becomes "img/xhigh/logo.png", because 420 is at least 320
        // (XHIGH) but below 480 (XXHIGH).
        if (image2.contains("[density]"))
        {
            DisplayMetrics metrics = new DisplayMetrics();
            FormControl.getMainActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            String density;
            if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXXHIGH) {
                density = "xxxhigh";
            } else if (metrics.densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
                density = "xxhigh";
            } else if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
                density = "xhigh";
            } else if (metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
                density = "high";
            } else if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
                density = "medium";
            } else {
                density = "low";
            }

            image2 = image2.replace("[density]", density);
        }

        String sourceFullPath;
        if (image2.startsWith("/"))
            sourceFullPath = image2;
        else
            sourceFullPath = getFullPath(image2);

        // Primeiro verifica a existência do arquivo no diretório da aplicação.
        File file = new File(sourceFullPath);
        if (file.exists())
            return sourceFullPath;
        if (getFromStorage)
        {
            // Se não encontrou, procura o mesmo no diretório completo (ex. "/sdcard")
            String path2 = getStoragePath(image2);
            // Storage is used only when the file already exists there. The permission checks that
            // follow decide whether it may be returned.
            if (new File(path2).exists())
            {
                // On API 33 and later, READ_MEDIA_IMAGES is checked first, and a refusal falls
                // through to READ_EXTERNAL_STORAGE. Each refused check also fires a permission
                // request. If both are refused, the method throws instead of trying assets or the
                // download.
                if (Build.VERSION.SDK_INT >= 33 && checkAndRequestPermission(Manifest.permission.READ_MEDIA_IMAGES))
                    return path2;
                if (checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
                    return path2;
                else
                    throw new IOException("Sem permissao para ler arquivo de imagem");
            }
        }
        if (getFromAssets)
        {
            // Se não encontrou, tenta copiar dos assets
            try
            {
                // Copies the asset into the app path, overwriting and creating folders, so the
                // next call finds it at the first step. A copy failure is only logged, and the
                // search moves on.
                copyFileFromAssets(image2, sourceFullPath, true, true);
                return sourceFullPath;
            }
            catch (Exception e)
            {
                Log.e("COSMOS DEBUG","CosmosBaseForm.getFullImagePath: " + e.getMessage());
            }
        }
        if (downloadFromRep)
        {
            // Se não encontrou, tenta baixar do repositório
            String repUrl = SysParams.getInstance().getRepositoryUrl();
            String path;
            // Turns the local path into a repository-relative one. For example, "<app
            // data>/img/a.png" becomes "/img/a.png" and "<ext>/Cosmos/img/a.png" becomes
            // "img/a.png". Any other location keeps only the file name.
            if (sourceFullPath.startsWith(getCosmosPath()))
                path = sourceFullPath.substring(getCosmosPath().length());
            else
            {
                String extStoragePath = getExternalStorageDirectory() + "/Cosmos/";
                if (sourceFullPath.startsWith(extStoragePath))
                    path = sourceFullPath.substring(extStoragePath.length());
                else
                    path = new File(sourceFullPath).getName();
            }

            // A leading slash is dropped only when the repository URL already ends with one, so
            // "<rep>/" plus "/img/a.png" gives "<rep>/img/a.png". In other cases the two strings
            // are joined as they are.
            if (path.startsWith("/") && repUrl.endsWith("/"))
                path = path.substring(1);
            final String url = repUrl + path;
            final String filePath = sourceFullPath;
            // The download runs on a new thread, and its errors are only logged. It writes to
            // filePath exactly as given, without creating folders, so it needs the parent
            // directory to exist already.
            Runnable run = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        CosmosUtils.httpDownload(url, filePath);
                    }
                    catch (IOException e)
                    {
                        Log.e("COSMOS.DEBUG","Erro baixando arquivo "+url+": "+e.getMessage());
                    }
                }
            };
            Thread trd = new Thread(run);
            trd.start();
            // Returns before the download finishes, so the caller may find no file yet at this
            // path.
            return sourceFullPath;
        }

        // Reached when every enabled source failed and the download was disabled.
        throw new IOException("Resource "+image2+" not found");
    }

    /**
     * Enables all three fallbacks. If a download was only just started, the absolute path does not
     * exist yet, and openPath throws FileNotFoundException.
     */
    public static InputStream openImgPath(String image) throws IOException // Se não houver o arquivo, baixa do Rep
    {
        return openPath(provideResourcePath(image, true, true, true));
    }

    public static String getAppFilesPath()
    {
        return getAppDataPath() + "/files";
    }

    /**
     * The exception is shown by posting an ExceptionShower runnable, so the display happens on the
     * handler's thread rather than the caller's.
     */
    public static void printException(Exception exception, Context context, Handler uihandler)
    {
        uihandler.post(new ExceptionShower(exception, context));
    }

    /**
     * Copies in 1 KB chunks until the end of input, then flushes. Neither stream is closed, so the
     * caller keeps ownership of both.
     */
    public static void copyData(InputStream is, OutputStream os) throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(is);
        BufferedOutputStream out = new BufferedOutputStream(os);
        byte[] buffer = new byte[1024];
        int length;
        while((length = in.read(buffer)) > 0){
            out.write(buffer, 0, length);
        }
        out.flush();
    }


    /**
     * Returns a 12-character id that is generated once and stored in the main activity's private
     * preferences. The id is read back from there on every later call. commit writes
     * synchronously, so the id is on disk before it is returned.
     */
    public static String getDeviceId()
    {
        Activity act = FormControl.getMainActivity();
        SharedPreferences shPref = act.getPreferences(Context.MODE_PRIVATE);
        String deviceId = shPref.getString("deviceId",null);
        if (deviceId == null) {
            deviceId = "";
            for (int i = 0; i < 12; i++) {
                // Math.random() * 12 truncates to 0..11. Digits 0-9 map to '0'..'9' (48 + d), and
                // 10 and 11 map to 'A' and 'B' (55 + d). The id therefore uses only those twelve
                // characters.
                int d = (int) (Math.random() * 12);
                if (d < 10) d = d + 48; else d = d + 55;
                deviceId += (char)d;
            }
            SharedPreferences.Editor shE = shPref.edit();
            shE.putString("deviceId",deviceId);
            shE.commit();
        }
        return deviceId;
    }

    public static String getDevicePhoneNumber()
    {
        // Depreciado (não funciona mais).
        return "[inacessivel]";

    }

    /**
     * Reads the SIM operator name through TelephonyManager. The result can be empty when no SIM is
     * present.
     */
    public static String getDevicePhoneOperator()
    {
        TelephonyManager tMgr = (TelephonyManager) FormControl.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tMgr.getSimOperatorName();
    }

    /**
     * Copies a file and refuses an existing destination unless overwrite is set. With mkdirs set,
     * the destination needs a parent directory, or getParentFile returns null. The nested finally
     * blocks close the output before the input, and close both even when the copy fails.
     */
    public static void copyFile(String sourceFile, String destFile, boolean overwrite, boolean mkdirs) throws IOException
    {
        File file = new File(destFile);
        if (file.exists() && !overwrite)
            throw new IOException("Arquivo ja existe: \""+destFile+"\"");
        if (mkdirs)
            file.getParentFile().mkdirs();
        InputStream in = new FileInputStream(sourceFile);
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                CosmosUtils.copyData(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Same steps as copyFile, except that the source is read from the main activity's assets.
     */
    public static void copyFileFromAssets(String sourceResource, String destFile, boolean overwrite, boolean mkdirs) throws IOException
    {
        File file = new File(destFile);
        if (file.exists() && !overwrite)
            throw new IOException("Arquivo ja existe: \""+destFile+"\"");
        if (mkdirs)
            file.getParentFile().mkdirs();
        InputStream in = FormControl.getMainActivity().getResources().getAssets().open(sourceResource);
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                CosmosUtils.copyData(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    /**
     * The main database file that DBACore works with; verificaBaseCosmos and changeDatabase create
     * and swap it.
     */
    public static String getCosmosDataDBPath()
    {
        return getAppDatabasesPath() + "/data.db";
    }


    /**
     * Overwrites the main database with the data.db asset, since FileOutputStream truncates any
     * existing file. Every exception is swallowed, so the caller cannot tell whether the copy
     * worked.
     */
    public static void copyDataFromAssets()
        // Apaga o arquivo {DADOS} existente e copia o arquivo {DADOS} dos assets para a pasta databases.
    {
        try
        {
            String destFile = getCosmosDataDBPath();
            File file = new File(destFile);
            file.getParentFile().mkdirs();
            InputStream myInput = FormControl.getMainActivity().getResources().getAssets().open("data.db");
            OutputStream myOutput = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Performs the same copy as copyDataFromAssets. verificaBaseCosmos calls it when neither the
     * legacy file nor the app database exists.
     */
    public static void copyDataFromAssetsToAppDir()
        // Apaga o arquivo {DADOS} existente e copia o arquivo {DADOS} dos assets para a pasta databases da aplicacao.
    {
        try
        {
            String destFile = getCosmosDataDBPath();
            File file = new File(destFile);
            file.getParentFile().mkdirs();
            InputStream myInput = FormControl.getMainActivity().getResources().getAssets().open("data.db");
            OutputStream myOutput = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Copies the package into "<app data>/apks", deletes the original and launches the installer
     * on the copy. If the copy fails, only a log entry is written and the original stays in place.
     */
    public static void installApk(Context context, String apk)
    {
        String newApkFile = getCosmosPath() + "/apks/" + new File(apk).getName();
        try
        {
            copyFile(apk, newApkFile, true, true);
            new File(apk).delete();
            execApk(context, newApkFile);
        }
        catch (IOException e)
        {
            Log.e("COSMOS DEBUG", "CosmosUtils.installApk - " + e.getMessage());
        }
    }

    /**
     * Hands the package to the installer as a content URI from providerUri. The read-grant flag
     * lets the installer open a file that belongs to this app.
     */
    public static void execApk(Context context, String apk)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(providerUri(context, new File(apk)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * True while the legacy data.db is still on external storage, that is, until
     * verificaBaseCosmos or moveDataDBtoAppDirectory has moved it.
     */
    public static boolean needMoveDataDB()
    {
        String oldPath = getExternalStorageDirectory() + "/Cosmos/db/data.db";
        File oldFilePath = new File(oldPath);
        return oldFilePath.exists();
    }

    public static boolean verificaBaseCosmos()
    {
        return verificaBaseCosmos(null);
    }
    /**
     * When the legacy data.db exists, it replaces the app database. The file is moved directly
     * when sdCardUri is null, or copied and deleted through the document tree otherwise. Without a
     * legacy file, the asset database is copied only if no app database exists. Because the
     * current app database is deleted before the move, a false result can leave neither file in
     * place.
     */
    public static boolean verificaBaseCosmos(Uri sdCardUri)
    {
        boolean result = false;
        String newPath = getCosmosDataDBPath();
        File newFilePath = new File(newPath);
        String oldPath = getExternalStorageDirectory() + "/Cosmos/db/data.db";
        File oldFilePath = new File(oldPath);
        if (oldFilePath.exists())
        {
            if (newFilePath.exists())
                newFilePath.delete();

            // caso não existir o diretório para o novo caminho da base, este é criado neste momento
            if (!newFilePath.getParentFile().exists()) {
                // The result of mkdirs becomes the result. If the folder cannot be created, no
                // move is attempted and false is returned.
                result = newFilePath.getParentFile().mkdirs();
            } else {
                result = true;
            }
            if (result)
            {
                if (sdCardUri == null)
                {
                    try
                    {
                        // Tentar mover do sdcard para minha nova pasta
                        Files.move(Paths.get(oldPath), Paths.get(newPath), StandardCopyOption.REPLACE_EXISTING);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        result = false;
                    }
                }
                else
                {
                    try
                    {
                        ContentResolver cr = FormControl.getMainActivity().getContentResolver();
                        // sdCardUri must be a tree URI the user granted that covers the primary
                        // storage document "Cosmos/db/data.db". The document is copied into place
                        // and then deleted through DocumentsContract.
                        Uri uri = DocumentsContract.buildDocumentUriUsingTree(sdCardUri, "primary:Cosmos/db/data.db");
                        InputStream ins = cr.openInputStream(uri);
                        Files.copy(ins, newFilePath.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        ins.close();
                        DocumentsContract.deleteDocument(cr, uri);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        result = false;
                    }
                }
            }
        } else {
            // An existing app database is kept untouched, and true is returned even if the silent
            // asset copy failed.
            if (!newFilePath.exists()) {
                copyDataFromAssetsToAppDir();
            }
            result = true;
        }
        return result;
    }

    /**
     * Only warns with a dialog when the app data folder cannot be read or written. The result is
     * true in every case.
     */
    public static boolean checkPathRWPermission() throws IOException
    {
        boolean result = true;
        String logPath = getCosmosPath();
        File file = new File(logPath);
        if (!file.canRead() || !file.canWrite())
        {
            CosmosUtils.showDialog("Erro iniciando Cosmos","A pasta "+logPath+" esta sem permissao para leitura e escrita.", new String[] {"OK"});
        }
        return result;
    }

    /**
     * Processes files delivered to "<app data>/msync/pctohh". An "empty.db" is applied through
     * DBACore and then deleted, and every ".apk" is handed to installApk. The result is true in
     * every case, including when list() returns null.
     */
    public static boolean verificaDadosCache()
    {
        String msyncPath = CosmosUtils.getCosmosPath() + "/msync/pctohh";
        File file = new File(msyncPath);
        if (file.exists())
        {
            String[] listFiles = file.list();
            if (listFiles == null)
                return true;
            for (int i=0; i<listFiles.length; i++)
            {
                if (listFiles[i].equals("empty.db"))
                {
                    // The update runs before the delete, so an exception from updateDatabase
                    // leaves empty.db in place for a later pass.
                    DBACore.getInstance().updateDatabase(file + "/" + listFiles[i], null);
                    new File(file + "/" + listFiles[i]).delete();
                }
                if (listFiles[i].endsWith(".apk"))
                {
                    CosmosUtils.installApk(FormControl.getInstance().getCurrentActivity(), file + "/" + listFiles[i]);
                }
            }
        }
        return true;
    }

    /**
     * Returns false, after a warning dialog, only when the current activity is a FormList with no
     * row selected. Any other activity returns true.
     */
    public static boolean formListRowSelected()
    {
        Activity act = FormControl.getInstance().getCurrentActivity();
        if ((act instanceof FormList) && (!((FormList)act).getIsRowSelected()))
        {
            CosmosUtils.showDialog("Aviso","Nenhum item selecionado",new String[] {"Ok"});
            return false;
        }
        else
            return true;
    }

    /**
     * Lenient date parsing. The separator is the first of '/', '-' and '.' found after position 0,
     * and with none of them the result is 1904-01-01. For example, "2024-03-07 10:00" reads
     * year-first because its first separator is at index 4, and "7.3.24" reads as day 7, month 3,
     * year 2024. A part that fails to parse becomes 1.
     */
    public static Date parseDate(String value)
    {
        int  day = 1, month = 1, year = 1904;
        String separator="/";
        if (value.indexOf(separator)<=0) {
            separator="-";
            if (value.indexOf(separator)<=0) {
                separator=".";
                if (value.indexOf(separator) <= 0)  separator = "";
            }
        }
        if (!separator.equals("")) {
            int i2=value.indexOf(separator);
            int i3=value.indexOf(separator,i2+1);
            int i4=value.indexOf(" ",i3+1);
            if (i4==-1) i4=value.length();
            // Requires a second separator and at least one character after it. For example,
            // "07/03" keeps the defaults and yields 1904-01-01.
            if ( (i3>0) && (i4>i3+1) )
            {
                if (i2==4) {
                    year = CosmosUtils.parseIntDef(value.substring(0, 4), 1);
                    month = CosmosUtils.parseIntDef(value.substring(i2+1, i3), 1);
                    day = CosmosUtils.parseIntDef(value.substring(i3+1, i4), 1);
                } else {
                    day = CosmosUtils.parseIntDef(value.substring(0, i2), 1);
                    month = CosmosUtils.parseIntDef(value.substring(i2+1, i3), 1);
                    year = CosmosUtils.parseIntDef(value.substring(i3+1, i4), 1);
                }
            }
        }
        // Two-digit years land in the 2000s. This also turns a year-first part that failed to
        // parse, and defaulted to 1, into 2001.
        if (year < 100) year += 2000;
        return new Date(year - 1900, month - 1, day, 0, 0, 0);

    }

    /**
     * Returns the text of the named script from core_scripts. When the row is missing, moveToFirst
     * leaves no current row, so getString throws and the catch returns "".
     */
    public static String scriptClearUserData()
    {
        DBACore db = DBACore.getInstance();
        db.connectToDatabase();
        Cursor cs = db.getDb().rawQuery("SELECT script FROM core_scripts WHERE name='afv.cmd.ApagaDadosUsuario'",null);
        try
        {
            cs.moveToFirst();
            return cs.getString(0);
        }
        catch (Exception e)
        {
            cs.close();
            return "";
        }
    }

    /**
     * Compares newUser with the func column of the first civn_usuario row, case-sensitively. Any
     * failure, such as an empty table or a null value, counts as a change and returns true.
     */
    public static boolean isUserChanged(String newUser)
    {
        DBACore db = DBACore.getInstance();
        db.connectToDatabase();
        Cursor cs = db.getDb().rawQuery("SELECT func FROM civn_usuario",null);
        try
        {
            cs.moveToFirst();
            return !cs.getString(0).equals(newUser);
        }
        catch (Exception e)
        {
            cs.close();
            return true;
        }
    }

    /**
     * Debug mode is switched on by the presence of debug.txt in the app data folder. httpDownload
     * checks it to keep error responses.
     */
    public static boolean inDebugMode()
    {
        File testFile = new File(CosmosUtils.getCosmosPath()+"/debug.txt");
        return testFile.exists();
    }

    /**
     * Recursively deletes the main activity's files and cache directories, removing the
     * directories themselves as well as their contents.
     */
    public static void cleanAppData(Activity activity)
    {
        File internalFilesPath = FormControl.getInstance().getMainActivity().getFilesDir();
        File internalCachePath = FormControl.getInstance().getMainActivity().getCacheDir();
        if (internalFilesPath.exists())
            deleteRecursive(internalFilesPath);
        if (internalCachePath.exists())
            deleteRecursive(internalCachePath);
    }

    /**
     * Children are removed first, because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file, which ends the recursion. Every delete result is ignored.
     */
    private static void deleteRecursive(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursive(child);
        file.delete();
    }

    /**
     * Reads one value from the core_param key-value table, with the key quoted by quotedStr. A
     * missing key yields "" instead of null.
     */
    public static Object getParamValue(String key)
    {
        String sql = "SELECT valor FROM core_param WHERE chave = " + quotedStr(key);
        Object valor = DBACore.getInstance().execScalarSQL(sql);
        return valor != null ? valor : "";
    }

    public static void setParamValue(String key, Object valor)
    {
        // INSERT OR REPLACE overwrites an existing row when chave conflicts with a unique key. The
        // value is always stored as the text of toString, so a null valor throws.
        String sql = "INSERT OR REPLACE INTO core_param (chave,valor) VALUES (" + quotedStr(key) + "," + quotedStr(valor.toString()) + ")";
        DBACore.getInstance().execSQL(sql);
    }

    public static void removeParamValue(String key)
    {
        String sql = "DELETE FROM core_param WHERE chave =" + quotedStr(key);
        DBACore.getInstance().execSQL(sql);
    }

    public static String getAppVersion()
    {
        try
        {
            String packageName = FormControl.getMainActivity().getPackageName();
            return FormControl.getMainActivity().getPackageManager().getPackageInfo(packageName,0).versionName;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Appends one line per call to "<app data>/logs/<tag>.log" and mirrors the message to Logcat.
     * Types starting with "E" go to Log.e and all others to Log.i. Any failure is reported only to
     * Logcat under the "COSMOS.LOG" tag.
     */
    public static void log(String tipo, String tag, String message)
    {
        try
        {
            String logPath = getCosmosPath() + "/logs";
            new File(logPath).mkdirs();
            // Spaces are removed from the tag to form the file name. For example, "Sync Job"
            // writes to "SyncJob.log".
            String logFilePath = logPath + "/" + tag.replace(" ", "") + ".log";
            File file = new File(logFilePath);
            FileWriter fileWriter = new FileWriter(file, true);
            PrintWriter printWriter = new PrintWriter(fileWriter);
            // Carriage returns and line feeds in the message become spaces, so each entry stays on
            // one line of the file. The timestamp uses the local 24-hour clock.
            printWriter.println(tipo + ": " + DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()) + " - " + message.replace('\r',' ').replace('\n',' '));
            if (tipo.startsWith("E"))
                Log.e(tag,message);
            else
                Log.i(tag,message);
            fileWriter.flush();
            fileWriter.close();
        }
        catch (Exception e)
        {
            Log.e("COSMOS.LOG", e.getMessage());
        }
    }

    public static void logI(String tag, String message)
    {
        // logI and logE differ only in the type prefix. "ERR" starts with "E", so logE also goes
        // to Log.e.
        CosmosUtils.log("INF", tag, message);
    }

    public static void logE(String tag, String message)
    {
        CosmosUtils.log("ERR", tag, message);
    }

    public static String formatDate(Date data, String format)
    {
        // Translates a pattern where "mm" is month, "nn" is minutes and "hh" is hours into
        // Android's DateFormat pattern. The order matters: month is converted first, so the "mm"
        // produced from "nn" is not turned into months. For example, "dd/mm/yyyy hh:nn" becomes
        // "dd/MM/yyyy kk:mm".
        return DateFormat.format(format.replaceAll("mm","MM").replaceAll("nn","mm").replaceAll("hh","kk"), data).toString();
    }

    /**
     * Sends a request and returns the response body as a string, decoded with the platform default
     * charset. Any status other than 200, including 201 or 204, throws IOException carrying the
     * code and message. disconnect runs in every case.
     */
    public static String HttpRequest(String method, String url, String usrAgent, String body, String user, String password, CosmosObject header) throws IOException
    {
        URL javaurl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection)javaurl.openConnection();
        try
        {
            conn.setRequestMethod(method);
            // Custom headers are set first, so the fixed User-Agent, Content-Type and
            // Authorization values below replace any header entries with the same names.
            httpSetHeader(conn,header);
            conn.setRequestProperty("User-Agent", usrAgent);
            conn.setRequestProperty("Content-Type","application/json");
            if (user != null && !user.equals(""))
                conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user+":"+password).getBytes(), Base64.NO_WRAP));
            // Only the exact method string "POST" sends a body. For any other method, body is
            // ignored.
            if (method.equals("POST"))
            {
                conn.setDoOutput(true);
                conn.setDoInput(true);
                PrintStream ps = new PrintStream(conn.getOutputStream());
                ps.print(body);
                ps.flush();
                ps.close();
            }
            // Once getOutputStream has connected the connection, this call is ignored. It opens
            // the connection only for requests without a body.
            conn.connect();
            if (conn.getResponseCode() != 200)
                throw new IOException(conn.getResponseCode()+": "+conn.getResponseMessage());
            else
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                InputStream urlc = conn.getInputStream();
                OutputStream out = new BufferedOutputStream(baos);
                int byteAtual;
                while ((byteAtual = urlc.read()) != -1)
                    out.write(byteAtual);
                // Closing the buffered stream flushes its remaining bytes into baos before
                // toString reads them.
                out.close();
                urlc.close();
                return baos.toString();
            }
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * Adds each field of the object as a request header, using the value's toString. A null header
     * object adds nothing, and a null field value throws.
     */
    private static void httpSetHeader(HttpURLConnection conn, CosmosObject header)
    {
        if (header==null) return;

        for(int i=0; i<header.getFieldCount(); i++) {
            String field = header.getFieldName(i);
            Object val = header.getValue(field);
            conn.setRequestProperty(field, val.toString());
        }
    }

    /**
     * Sends a request and saves a 200 response body to getFullPath(path), creating folders as
     * needed. It returns true on success. Unlike HttpRequest, it sets no Content-Type. Any other
     * status throws IOException.
     */
    public static boolean httpDownload(String method, String url, String path, String usrAgent, String user, String password, String body, CosmosObject header) throws IOException
    {
        URL javaurl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) javaurl.openConnection();
        try
        {
            conn.setRequestMethod(method);
            httpSetHeader(conn,header);
            conn.setRequestProperty("User-Agent",usrAgent);
            if (user != null && !user.equals(""))
                conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user+":"+password).getBytes(), Base64.NO_WRAP));
            PrintStream ps = null;
            if (method.equals("POST"))
            {
                conn.setDoOutput(true);
                ps = new PrintStream(conn.getOutputStream());
                ps.print(body);
                ps.flush();
                ps.close();
            }
            conn.connect();
            // Any status other than 200, including other 2xx codes, goes to the failure branch.
            if (conn.getResponseCode() == 200)
            {
                String destFile = CosmosUtils.getFullPath(path);
                File file = new File(destFile);
                // forceDirectories returns false when the folder already exists, so its result is
                // not used.
                CosmosUtils.forceDirectories(file.getParent());
                FileOutputStream fos = new FileOutputStream(file);
                InputStream urlc = conn.getInputStream();
                OutputStream out = new BufferedOutputStream(fos);
                int byteAtual;
                while ((byteAtual = urlc.read()) != -1)
                    out.write(byteAtual);
                out.flush();
                out.close();
                urlc.close();
                return true;
            }
            else {
                // In debug mode the response is also saved beside the target as "<path>.err.html".
                // The IOException is then thrown in either case.
                if (inDebugMode()) {
                    File forcedErrorFile = new File(CosmosUtils.getFullPath(path)+".err.html");
                    CosmosUtils.forceDirectories(forcedErrorFile.getParent());
                    FileOutputStream fos = new FileOutputStream(forcedErrorFile);
                    InputStream urlc = conn.getInputStream();
                    OutputStream out = new BufferedOutputStream(fos);
                    int byteAtual;
                    while ((byteAtual = urlc.read()) != -1)
                        out.write(byteAtual);
                    out.flush();
                    out.close();
                    urlc.close();
                }
                throw new IOException(conn.getResponseCode() + ": " + conn.getResponseMessage());
            }
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * Streams the response straight to destFile in 1 KB chunks. The path is used exactly as given,
     * not resolved through getFullPath, and no folders are created. The response status is not
     * checked here.
     */
    public static void httpDownload(String url_s, String destFile, String user, String password) throws IOException
    {
        URL url = new URL(url_s);
        URLConnection urlC = url.openConnection();
        urlC.connect();
        InputStream input = new BufferedInputStream(url.openStream());
        OutputStream output = new FileOutputStream(destFile);

        byte data[] = new byte[1024];
        int count;
        while ((count = input.read(data)) != -1)
            output.write(data, 0, count);

        output.flush();

        output.close();
        input.close();

    }

    /**
     * Overload without credentials, used by provideResourcePath's background download.
     */
    public static void httpDownload(String url, String destFile) throws IOException
    {
        httpDownload(url,destFile,null,null);
    }

    /**
     * Builds a script-side exception object with "Message" and "Class" fields. One level of cause
     * is unwrapped from RuntimeException, and Java types are mapped to fixed class names. For
     * example, a RuntimeException wrapping an IOException yields Class "IOException".
     * android.database.SQLException is itself a RuntimeException, so one with a cause is reported
     * through that cause.
     */
    public static ScrVar CreateExceptionObj(Throwable e)
    {
        CosmosObject eO = new CosmosObject();
        Throwable exception;
        if ((e instanceof RuntimeException) && (e.getCause() != null))
            exception = e.getCause();
        else
            exception = e;
        String className;
        if (exception instanceof SQLException)
            className = "SqlException";
        else if (exception instanceof ArithmeticException)
        {
            // The specific name is given only when the message equals "divide by zero", ignoring
            // case. Any other message keeps "ArithmeticException".
            if (exception.getMessage().equalsIgnoreCase("divide by zero"))
                className = "DivideByZeroException";
            else
                className = "ArithmeticException";
        }
        else if (exception instanceof SocketException)
            className = "SocketException";
        else if (exception instanceof IOException) // MUST BE AFTER SocketException
            className = "IOException";
        else if (exception instanceof ArrayIndexOutOfBoundsException)
            className = "IndexOutOfRangeException";
        else if (exception instanceof ClassCastException)
            className = "InvalidCastException";
        else if (exception instanceof NullPointerException)
            className = "NullReferenceException";
        else if (exception instanceof OutOfMemoryError)
            className = "OutOfMemoryException";
        else
            className = "Exception";
        // The message is stored as returned and may be null.
        eO.setValue("Message",exception.getMessage());
        eO.setValue("Class",className);
        return new ScrVar(eO);
    }

    public static Double round(Double sldata, int sidigits)
    {
        // Rounds half up through Math.round. Binary doubles can shift the result: 2.345 * 100
        // evaluates to 234.49999999999997, so round(2.345, 2) gives 2.34. A negative sidigits
        // rounds to tens or hundreds, and a null sldata throws while unboxing.
        return Math.round(sldata*Math.pow(10, sidigits)) / Math.pow(10, sidigits);
    }

    /**
     * Rounds toward positive infinity at the given precision. For example, roundup(2.341, 2) first
     * gives 2.34, which is below the input, so it re-rounds 235.1 to 2.35. For a negative input,
     * roundup(-2.346, 2) first gives -2.35 and ends at -2.34.
     */
    public static Double roundup(double sldata, int sidigits)
    {
        double pow = Math.pow(10, sidigits);
        double value = sldata * pow;
        double result = Math.round(value) / pow;
        if (result < sldata)
        {
            result = Math.round(value + 1.0) / pow;
        }
        return result;
    }

    /**
     * Writes the absolute value of an amount in Portuguese words. "BRL" adds real/reais and
     * centavos, "" adds centésimos for the fraction, and any other code keeps only the integer
     * words. For example, 12.34 with "BRL" gives "doze reais e trinta e quatro centavos". Zero
     * returns "zero" for every code.
     */
    public static String valorPorExtenso(double liValores, String sigla_moeda){

        if(liValores == 0.0) {
            return "zero";
        }
        // The integer part is truncated and the fraction kept separately. The sign is dropped, so
        // negative amounts read like positive ones.
        long _valor = (long) Math.abs(liValores);
        double _cent = Math.abs(liValores) - _valor;
        String _string;
        int _centavos;
        _string = String.valueOf(_valor);
        // The 15-digit limit caps the integer part at 999 trillion, matching the largest qualifier
        // below.
        if(_string.length() > 15) {
            return "Erro: valor superior a 999 trilhoes.";
        }
        // Cents are rounded to two digits. For example, 1.5 gives 50.
        _centavos = (int) Math.round(_cent * 100);
        String _Segmento[] = {"", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove", "dez", "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete", "dezoito", "dezenove"};
        String _Centena[] = {"", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos", "seiscentos", "setecentos", "oitocentos", "novecentos"};
        String _Dezena[] = {"", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta", "setenta", "oitenta", "noventa"};
        String _Qualificaum[] = {"", "mil", "milhão", "bilhão", "trilhão"};
        String _Qualificaplural[] = {"", "mil", "milhões", "bilhões", "trilhões"};
        int i = 0;
        boolean _umreal = false;
        boolean _plural = false;
        String _PrimeirosCentenaMilhar = "";
        int _seg3, _cen, _dez, _uni;
        String _montagem, _aux_montagem, _moeda;
        // Processa o valor em grupos de tres digitos, da direita para a esquerda
        while (!(_string.equals("0"))) {
            // With three digits or fewer left, the remainder becomes "0", so the loop stops after
            // this group.
            _aux_montagem = "0";
            if(_string.length() > 3) {
                int _pos = _string.length() - 3;
                _aux_montagem = _string.substring(0, _pos);
                _string = _string.substring(_pos);
            }
            // A "000" group adds no words. For example, 1000000 gives only "um milhão".
            if(!(_string.equals("000"))) {
                // Exactly 100 is "cem", while 101 to 199 start with "cento", as in "cento e
                // quinze".
                if(_string.equals("100")) { _montagem = "cem"; }
                else {
                    _seg3 = Integer.parseInt(_string, 10);
                    _cen = _seg3 / 100;
                    _seg3 = _seg3 % 100;
                    _dez = _seg3 / 10;
                    _uni = _seg3 % 10;
                    if(_cen != 0) {
                        _montagem = _Centena[_cen];
                    } else {
                        _montagem = "";
                    }
                    if((_dez != 0) || (_uni != 0)) {
                        // Values 1 to 19 have their own words. Above that, tens and units are
                        // joined with " e ".
                        if(_seg3 <= 19) {
                            if(_montagem.length() != 0) {
                                _montagem += " e " + _Segmento[_seg3];
                            } else {
                                _montagem = _Segmento[_seg3];
                            }
                        } else {
                            if(_montagem.length() != 0) {
                                _montagem += " e " + _Dezena[_dez];
                            } else {
                                _montagem = _Dezena[_dez];
                            }
                            if(_uni != 0) {
                                if(_montagem.length() != 0) {
                                    _montagem += " e " + _Segmento[_uni];
                                } else {
                                    _montagem = _Segmento[_uni];
                                }
                            }
                        }
                    }
                }
                // A group worth exactly one takes the singular qualifier, as in "um milhão". At
                // the units level it marks the amount for the singular currency name. For example,
                // 1000 becomes "um mil".
                if((_string.equals("1")) || (_string.equals("001"))) {
                    if(i == 0) {
                        _umreal = true;
                    } else {
                        _montagem += " ";
                        _montagem += _Qualificaum[i];
                    }
                } else {
                    if(i != 0) {
                        _montagem += " ";
                        _montagem += _Qualificaplural[i];
                    }
                }
                // Higher groups are placed in front, separated by ", ".
                if(_PrimeirosCentenaMilhar.length() != 0) {
                    _PrimeirosCentenaMilhar = _montagem + ", " + _PrimeirosCentenaMilhar;
                } else {
                    _PrimeirosCentenaMilhar = _montagem;
                }
            }
            // _plural is set only when the units or thousands groups produced words. Otherwise the
            // amount is whole millions or more, which takes "de reais". For example, 2000000 gives
            // "dois milhões de reais".
            if((i == 0) || (i == 1)) {
                if(_PrimeirosCentenaMilhar.length() != 0) {
                    _plural = true;
                }
            }
            _string = _aux_montagem;
            i += 1;
        }

        if(sigla_moeda.equals("BRL")) {
            _moeda = _PrimeirosCentenaMilhar;
            // Currency words are added only when there is an integer part. So 0.50 with "BRL"
            // reads "cinquenta centavos".
            if(_PrimeirosCentenaMilhar.length() != 0) {
                if(_umreal == true) {
                    _moeda += " real";
                } else {
                    if(_plural) {
                        _moeda += " reais";
                    } else {
                        _moeda += " de reais";
                    }
                }
            }
            _PrimeirosCentenaMilhar = _moeda;
        }
        if(sigla_moeda.equals("BRL")) {
            if(!(_centavos == 0)) {
                if(_PrimeirosCentenaMilhar.length() != 0) {
                    _PrimeirosCentenaMilhar += " e ";
                }
                // One cent is spelled in the singular. Values up to 19 use a single word, and
                // others are tens plus " e " plus units, such as "trinta e quatro".
                if(_centavos == 1) {
                    _PrimeirosCentenaMilhar += "um centavo";
                } else {
                    _dez = Integer.parseInt(String.valueOf(_centavos));
                    if(_dez <= 19) {
                        _PrimeirosCentenaMilhar += _Segmento[_dez];
                    } else {
                        _uni = _dez % 10;
                        _PrimeirosCentenaMilhar += _Dezena[_dez / 10];
                        if(!(_uni == 0)){
                            _PrimeirosCentenaMilhar += " e ";
                            _PrimeirosCentenaMilhar += _Segmento[_uni];
                        }
                    }
                    _PrimeirosCentenaMilhar += " centavos";
                }
            }
        } else {
            // The empty code spells the fraction in centésimos. Any other code skips the fraction
            // entirely.
            if(sigla_moeda.equals("")) {
                if(!(_centavos == 0)) {
                    if(_PrimeirosCentenaMilhar.length() != 0) {
                        _PrimeirosCentenaMilhar += " e ";
                    }
                    if(_centavos == 1) {
                        _PrimeirosCentenaMilhar += "um centésimo";
                    } else {
                        _dez = Integer.parseInt(String.valueOf(_centavos));
                        if(_dez <= 19) {
                            _PrimeirosCentenaMilhar += _Segmento[_dez];
                        } else {
                            _uni = _dez % 10;
                            _PrimeirosCentenaMilhar += _Dezena[_dez / 10];
                            if(!(_uni == 0)){
                                _PrimeirosCentenaMilhar += " e ";
                                _PrimeirosCentenaMilhar += _Segmento[_uni];
                            }
                        }
                        _PrimeirosCentenaMilhar += " centésimos";
                    }
                }
            }
        }
        return _PrimeirosCentenaMilhar;
    }

    /**
     * mkdirs returns false both when creation fails and when the folder already exists, so false
     * alone does not mean an error.
     */
    public static boolean forceDirectories(String dir)
    {
        boolean result;
        result = new File(dir).mkdirs();
        return result;
    }

    /**
     * Takes a package name and returns true when the package manager can find that package.
     */
    private static boolean appInstalledOrNot(Context context, String uri)
    {
        PackageManager pm = context.getPackageManager();

        try
        {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * The file as a content URI of the app's own file provider, for intents to other apps.
     */
    private static Uri providerUri(Context context, File file)
    {
        // The authority is the application's package name plus ".provider". It must match the
        // FileProvider authority declared for the app, and the file must lie under one of that
        // provider's configured paths, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider", file); // IMPORTANTE: nome pré-definido para o file.provider
    }

    public static boolean shareFile(Context context, String path, String mimetype, String title, String subject, String message)
    {
        String fileName = CosmosUtils.getFullPath(path);
        File file = new File(fileName);
        if (!file.exists())
            return false;
        // Every shared file is copied into filesDir/shared, so the content URI is always built
        // from that folder. Files with the same name overwrite each other there.
        String newFileName = context.getFilesDir()+"/shared/"+file.getName();
        // The copy is skipped when the resolved path is already the shared copy, comparing the two
        // path strings.
        if (!newFileName.equals(fileName))
        {
            try
            {
                CosmosUtils.copyFile(fileName, newFileName, true, true);
            }
            catch (IOException e)
            {
                Log.e("COSMOS","Erro copiando arquivo: "+e.getMessage());
                return false;
            }
        }
        File newFile = new File(newFileName);

        Uri URI = providerUri(context, newFile);

        if (mimetype.equals(""))
            mimetype = "*/*";

        if (newFile.exists()) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType(mimetype);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            intent.putExtra(Intent.EXTRA_STREAM, URI);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The text extra appends the content URI after the message and ": ", alongside the
            // stream attachment.
            intent.putExtra(Intent.EXTRA_TEXT, message + ": " + URI.toString());

            context.startActivity(Intent.createChooser(intent, title));

            return true;
        }
        else
            return false;
    }

    /**
     * A content URI asks its provider for the MIME type. Any other URI looks up its lowercased
     * file extension in MimeTypeMap. Either way the result is null when the type is unknown,
     * including when there is no extension.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }


    /**
     * Opens a file with a viewer, using a specific package when uriApp is non-empty and installed,
     * or a chooser otherwise. It returns false only when the file is missing. Because the URI
     * comes from providerUri, getMimeType always asks the provider.
     */
    public static boolean appOpen(Context context, String caminhoFinal, String uriApp)
    {
        File file = new File(CosmosUtils.getFullPath(caminhoFinal));
        Uri uri = providerUri(context, file);
        ContentResolver cr = context.getContentResolver();
        if (file.exists()){
            String MineType =getMimeType(context,uri);
            if(MineType== null)
                MineType = "*/*";
            else if(MineType.equals(""))
                MineType = "*/*";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, MineType);
            // setFlags replaces any existing flags. NO_HISTORY keeps the viewer out of the back
            // stack, and the read grant lets it open the file.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!uriApp.equals("") && appInstalledOrNot(context, uriApp)){
                intent.setPackage(uriApp);
                context.startActivity(intent);
                return true;
            }
            else{
                context.startActivity(Intent.createChooser(intent, "Selecione aplicacao"));
                return true;
            }
        }else{
            return false;
        }
    }

    /**
     * Extracts every entry of the archive under fileFolder, overwriting existing files and
     * creating directories as needed. Data is copied in 8 KB chunks, and each read stops at the
     * end of the current entry.
     */
    public static void unzip(String zip, String fileFolder) throws IOException
    {
        File destDirectory = new File(fileFolder);
        File source = new File(zip);
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)));
        try
        {
            String destDirectoryPath = destDirectory.getCanonicalPath();
            byte[] buffer = new byte[8192];
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null)
            {
                File destFile = new File(destDirectory, ze.getName());
                // Impede entradas que apontem para fora da pasta de destino
                String destFilePath = destFile.getCanonicalPath();
                // An entry such as "../x" resolves outside the target, throws, and stops the
                // extraction. Entries already written stay on disk.
                if (!destFilePath.equals(destDirectoryPath) && !destFilePath.startsWith(destDirectoryPath + File.separator))
                    throw new IOException("Entrada fora da pasta de destino: " + ze.getName());
                File destinationParent = destFile.getParentFile();
                // For a directory entry, the directory itself is ensured rather than its parent,
                // and the loop then continues to the next entry.
                if (ze.isDirectory()) destinationParent = destFile;
                if (!destinationParent.isDirectory() && !destinationParent.mkdirs()) {
                    throw new FileNotFoundException(
                            "Failed to ensure directory: " +
                                    destinationParent.getAbsolutePath());
                }
                if (ze.isDirectory()) continue;
                FileOutputStream fout = new FileOutputStream(destFile);
                try
                {
                    int readed;
                    while ((readed = zin.read(buffer)) != -1)
                        fout.write(buffer, 0, readed);
                }
                finally
                {
                    fout.close();
                }

            }
        }
        finally
        {
            zin.close();
        }
    }

    /**
     * Converts an HTML string into a PDF at pdfPath, creating the parent folder first and
     * truncating any existing file. pdfPath must include a folder, because getParentFile returns
     * null for a bare name. The stream is closed even when the conversion fails.
     */
    public static void convertHtmlToPdf(String html, String pdfPath) throws IOException {

        File pdfFile = new File(pdfPath);
        File parentFile = pdfFile.getParentFile();
        if (!parentFile.exists())
        {
            parentFile.mkdirs();
        }
        try (FileOutputStream pdfFileOutputStream = new FileOutputStream(pdfPath)) {
            HtmlConverter.convertToPdf(html, pdfFileOutputStream);
        }
    }

    /**
     * Swaps the main database file while disconnected. For example, changeDatabase("b.db", "a.db")
     * moves data.db to a.db.tmp, renames b.db to data.db, deletes a.db, then renames a.db.tmp to
     * a.db. Rename results are ignored, so a failed step leaves its file where it was and the
     * remaining steps still run.
     */
    public static void changeDatabase(String newDatabasePath, String oldDatabasePath)
    {
        // verifica se já existe essa base e apaga a mesma. depois renomeia a atual para o nome antigo
        DBACore db = DBACore.getInstance();

        db.disconnectDatabase();
        try
        {
            String oldDatabaseName = CosmosUtils.getAppDatabasesPath() + "/" + oldDatabasePath;
            String oldDatabaseNametmp = CosmosUtils.getAppDatabasesPath() + "/" + oldDatabasePath + ".tmp";
            File dataFile = new File(CosmosUtils.getCosmosDataDBPath());
            File oldDatabaseFile = new File(oldDatabaseName);
            File oldDatabaseFiletmp = new File(oldDatabaseNametmp);


            // A stale .tmp file is removed first, so the rename of data.db has a free target.
            if (oldDatabaseFiletmp.exists())
                oldDatabaseFiletmp.delete();

            dataFile.renameTo(oldDatabaseFiletmp);

            if (newDatabasePath != null && !newDatabasePath.isEmpty())
            {
                String newDatabase = CosmosUtils.getAppDatabasesPath() + "/" + newDatabasePath;
                File newDatabaseFile = new File(newDatabase);
                newDatabaseFile.renameTo(new File(CosmosUtils.getCosmosDataDBPath()));
            }
            else
                CosmosUtils.verificaBaseCosmos();

            // The old file is deleted before the rename, because renameTo is not guaranteed to
            // replace an existing target.
            if (oldDatabaseFile.exists())
                oldDatabaseFile.delete();

            oldDatabaseFiletmp.renameTo(oldDatabaseFile);
        }
        finally
        {
            // Reconnecting and clearing the cache in finally restores database access even when a
            // step throws.
            db.connectToDatabase();
            db.clearCache();
        }
    }

    /**
     * Returns every entry in the databases folder, including data.db and any .tmp left behind, not
     * only selectable databases. It returns null when the folder is missing or unreadable.
     */
    public static String[] listAvailableDatabases() {
        File dbDir = new File(getAppDatabasesPath());
        return dbDir.list();
    }
}
