package cosmos.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.ProgressDlgLocationListener;
import cosmos.android.scrim.SysParams;
import cosmos.android.ui.FormControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part of running the app under Robolectric: starts the launcher activity from its
 * MAIN/LAUNCHER intent, runs the main looper, starts each activity that the app asks for in turn,
 * and tells what the screen in front shows.
 */
public class AppRunner {
	public static Activity front;
	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

	/** Ends an activity that has finished, as Android does: pause, stop, destroy. */
	public static void destroy(Activity activity) {
		controllers.remove(activity).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Empties the app's data folder, as on a new install, and drops the singletons that the last
	 * test's app left behind (the Robolectric sandbox keeps static fields between tests).
	 */
	public static void reset() throws Exception {
		restart();
		File dir = new File(CosmosUtils.getAppDataPath());
		if (dir.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
				paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Drops the singletons, as when the app's process ends; its files stay. */
	public static void restart() throws Exception {
		java.lang.reflect.Field dba = DBACore.class.getDeclaredField("instance");
		dba.setAccessible(true);
		if (dba.get(null) != null) {
			((DBACore) dba.get(null)).disconnectDatabase();
		}
		for (Class<?> cls : new Class<?>[]{DBACore.class, FormControl.class, SysParams.class, ProgressDlgLocationListener.class}) {
			java.lang.reflect.Field field = cls.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		front = null;
		controllers.clear();
	}

	/**
	 * Puts a database in place as the app's data.db before the launch: the shipped schema and the
	 * given statements, on a device where this version of the app has already run (so the start
	 * applies no schema update, which would keep only the tables of empty.db).
	 */
	public static void installDatabase(String... statements) throws Exception {
		markVersionRun();
		File file = new File(CosmosUtils.getCosmosDataDBPath());
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (String sql : new String(Files.readAllBytes(Paths.get("build/schema.sql"))).replaceAll("--[^\n]*", "").split(";")) {
			if (!sql.trim().isEmpty()) {
				db.execSQL(sql);
			}
		}
		for (String sql : statements) {
			db.execSQL(sql);
		}
		db.close();
	}

	/** Records this version of the app as having run on the device, as its first start does. */
	public static void markVersionRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		app.getSharedPreferences("CosmosPrefs", 0).edit().putString("AppVersion", version).commit();
	}

	/** Starts the app and returns the activity in front once the app stops starting new ones. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, found.get(0).activityInfo.name);
		start(main);
		return follow(1500);
	}

	/** Runs the main looper and starts the activities that are asked for, until quiet for quietMs. */
	public static Activity follow(long quietMs) {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < quietMs) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				start(next);
				quietSince = System.currentTimeMillis();
			} else {
				sleep(50);
			}
		}
		return front;
	}

	@SuppressWarnings("unchecked")
	private static void start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			front = controller.get();
			controllers.put(front, controller);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until what returns a value (a dialog, a result), for 30 s at most. */
	public static <T> T waitFor(java.util.function.Supplier<T> what) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if (value != null) {
				return value;
			}
			sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** The dialog in front once it is of the given class. */
	public static <T extends android.app.Dialog> T waitForDialog(Class<T> type) {
		return waitFor(() -> {
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			return type.isInstance(d) && d.isShowing() ? type.cast(d) : null;
		});
	}

	/** The first visible view of the type under root whose text is text (any text when null). */
	public static <T extends View> T find(View root, Class<T> type, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(root) && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the button with this label in the window of the activity or dialog. */
	public static void tap(View root, String label) {
		android.widget.Button button = find(root, android.widget.Button.class, label);
		if (button == null) {
			throw new AssertionError("no button " + label);
		}
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs code as a form runs an event's script, on a thread of its own; the value comes later. */
	public static java.util.concurrent.atomic.AtomicReference<cosmos.android.scrim.ScrVar> runScript(cosmos.android.ui.CosmosBaseForm form, String code) {
		cosmos.android.scrim.CosmosScript script = new cosmos.android.scrim.CosmosScript();
		script.setScript(code);
		java.util.concurrent.atomic.AtomicReference<cosmos.android.scrim.ScrVar> result = new java.util.concurrent.atomic.AtomicReference<>();
		new Thread(() -> result.set(form.executeScript(script))).start();
		return result;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The title, then a line for each visible label, field and button. */
	public static List<String> describe(Activity activity) {
		List<String> lines = new ArrayList<>();
		lines.add("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
		collect(activity.getWindow().getDecorView(), lines);
		return lines;
	}

	/** The same for a dialog: a line for each visible label, field and button in its window. */
	public static List<String> describe(android.app.Dialog dialog) {
		List<String> lines = new ArrayList<>();
		lines.add("Dialog:");
		collect(dialog.getWindow().getDecorView(), lines);
		return lines;
	}

	private static void collect(View view, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Toolbar && ((Toolbar) view).getTitle() != null) {
			lines.add("Toolbar: " + ((Toolbar) view).getTitle());
		} else if (view instanceof TextView && !(view.getParent() instanceof Toolbar)) {
			String kind = view instanceof CheckBox ? "CheckBox" : view.getClass().getSimpleName();
			lines.add(kind + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
