/*
 * Drives the app's background jobs and device features under Robolectric. Each test wipes the data
 * folder, installs a database holding one form, two commands, six scripts, two events and two
 * scheduled tasks, and launches the app. It then triggers a job through a shadowed system service,
 * a broadcast, a recorded intent or a script run on its own thread. Results are checked through
 * the params the scripts set, the intents and alarms recorded on the shadows, and the files
 * written. Scripts run off the main thread, so most checks go through AppRunner.waitFor, which
 * idles the main looper between polls.
 */
package cosmos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.widget.ListView;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraState;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.journeyapps.barcodescanner.CaptureActivity;

import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.ScrVar;
import cosmos.android.service.CosmosConnectionChanged;
import cosmos.android.service.CosmosLocationService;
import cosmos.android.service.CosmosPullService;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosCamera;
import cosmos.android.ui.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs started by Android or by the app in the background, and the device features. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundTest {
	private Application app;
	/**
	 * The activity that launch returns, cast to CosmosBaseForm; if the launcher screen is not a
	 * form, every test fails in setup with a ClassCastException.
	 */
	private CosmosBaseForm form;

	@Before
	public void startApp() throws Exception {
		// Must run first: it drops the singletons and data folder left by the previous test, so
		// installDatabase writes a fresh data.db for this launch.
		AppRunner.reset();
		app = RuntimeEnvironment.getApplication();
		// Form 1 holds the plain 'Nada' command and the 'Foto' command, whose onScript names
		// script 6. ConnectivityUp maps to script 3 and ScanRead to script 5. The core_task and
		// user_task rows give the two alarms that tasksAreScheduledRunAndRescheduled counts.
		AppRunner.installDatabase("INSERT INTO core_forms (id, title, formType) VALUES (1, 'Início', 0)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo) VALUES (1, 1, 1, 'Nada', 0)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, onScript) VALUES (2, 1, 2, 'Foto', 2, 'foto')",
				"INSERT INTO core_scripts (id, name, script) VALUES (1, 'tarefa', '(setparamvalue \"tarefa\" \"rodou\")')",
				"INSERT INTO core_scripts (id, name, script) VALUES (2, 'rastro', '(setparamvalue \"rastro\" location.latitude)')",
				"INSERT INTO core_scripts (id, name, script) VALUES (3, 'online', '(setparamvalue \"rede\" \"up\")')",
				"INSERT INTO core_scripts (id, name, script) VALUES (4, 'puxar', '(setparamvalue \"puxou\" \"sim\")')",
				"INSERT INTO core_scripts (id, name, script) VALUES (5, 'leu', '(setparamvalue \"lido\" (strcat scan_format \":\" scan_result))')",
				"INSERT INTO core_scripts (id, name, script) VALUES (6, 'foto', '(photo \"(setparamvalue \\\"foto\\\" imageFileName)\" \"(setparamvalue \\\"foto\\\" \\\"erro\\\")\" \"fotos\" \"pedido\" 100 80)')",
				"INSERT INTO core_event (id, form_id, event_name, script_id) VALUES (1, 0, 'ConnectivityUp', 3)",
				"INSERT INTO core_event (id, form_id, event_name, script_id) VALUES (2, 1, 'ScanRead', 5)",
				"INSERT INTO core_task (id, script_id, init_time, interval, __recordId) VALUES (1, 1, '08:00:00', 15, 1)",
				"INSERT INTO user_task (id, script_id, init_time, interval, __recordId) VALUES (2, 4, '09:00:00', 0, 2)");
		// Returns whatever is in front after launch has followed activity starts for 1.5 s of
		// quiet.
		form = (CosmosBaseForm) AppRunner.launch();
	}

	/** The last activity started for a result of the class, once a script thread has started it. */
	private ShadowActivity.IntentForResult startedForResult(Class<?> type) {
		// Drains the form's queue of starts for a result and skips those of other classes, so an
		// earlier unrelated start does not end the wait. Skipped entries are consumed and are gone
		// for later calls.
		return AppRunner.waitFor(() -> {
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(form).getNextStartedActivityForResult()) != null) {
				if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().equals(type.getName())) {
					return started;
				}
			}
			return null;
		});
	}

	/**
	 * Returns at once; the reference fills when the script thread ends. Callers pass its get to
	 * waitFor, or drop it when they only need a side effect such as a started activity.
	 */
	private AtomicReference<ScrVar> run(String code) {
		return AppRunner.runScript(form, code);
	}

	@Test
	public void tasksAreScheduledRunAndRescheduled() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Each of the two task rows gives one alarm once the app has started.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// Fires the first recorded alarm's PendingIntent by hand; the assertion below expects it
		// to run script 'tarefa'.
		shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
		// send delivers a broadcast, and waiting until one is recorded idles the looper so its
		// receiver runs before the param is read.
		AppRunner.waitFor(() -> shadowOf(app).getBroadcastIntents().isEmpty() ? null : true);
		assertEquals("rodou", FormsTest.param("tarefa"));

		// Cancel, then refresh, shows that the scheduling commands remove and rebuild both alarms.
		AppRunner.waitFor(run("(taskcancelscheduled)")::get);
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		AppRunner.waitFor(run("(taskrefreshscheduled)")::get);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		AppRunner.waitFor(run("(taskcancelscheduled)")::get);
		// After a cancel, the boot broadcast alone must bring back both alarms; the check polls
		// because the receiver's work may not finish on the first idle.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRunner.waitFor(() -> shadowOf(alarms).getScheduledAlarms().size() == 2 ? true : null);

		// taskexec only starts CosmosPullService. The test builds the IntentService from the
		// recorded intent and calls handleIntent itself, and that is what runs script 'puxar'.
		AppRunner.waitFor(run("(taskexec \"puxar\")")::get);
		Intent pull = shadowOf(app).getNextStartedService();
		assertEquals(CosmosPullService.class.getName(), pull.getComponent().getClassName());
		Robolectric.buildIntentService(CosmosPullService.class, pull).create().handleIntent();
		assertEquals("sim", FormsTest.param("puxou"));
	}

	@Test
	public void connectivityChangesRunTheirScripts() {
		// Checks that a CosmosConnectionChanged receiver is registered on the application with
		// CONNECTIVITY_ACTION in its filter; the broadcast below should run script 3 through it.
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof CosmosConnectionChanged
				&& r.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("up", FormsTest.param("rede"));
	}

	/**
	 * The provider is GPS_PROVIDER, whose name is the 'gps' that the scripts below pass.
	 */
	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void locationForScriptsAndTheTrackingService() {
		// Grants both location permissions and enables the GPS provider before any script asks for
		// a fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		assertEquals("true", AppRunner.waitFor(run("(gpscheckenabled)")::get).getAsString());

		// gpsgetlocation blocks its script thread, so the test first waits for the location
		// request, then feeds a fix; the run's value is the fix's latitude.
		AtomicReference<ScrVar> one = run("(setq p (gpsgetlocation 1000 \"gps\" 10)) p.latitude");
		AppRunner.waitFor(() -> shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() ? null : true);
		shadowOf(manager).simulateLocation(fix(-22.9, -43.2));
		assertEquals("-22.9", AppRunner.waitFor(one::get).getAsString());
		// The value matches one degree along a meridian on a sphere of radius 6371 km: 6371000 × π
		// / 180 ≈ 111194.9 metres, rounded to 111195.
		assertEquals(111195, AppRunner.waitFor(run("(gdist 0 0 1 0)")::get).getAsInteger());

		// gpsstart keeps listening and runs its script on each fix. The nested script text has its
		// quotes escaped twice, once for Java and once for the script string.
		AppRunner.waitFor(run("(gpsstart 0 0 \"(setparamvalue \\\"seguindo\\\" location.latitude)\")")::get);
		AppRunner.waitFor(() -> shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() ? null : true);
		shadowOf(manager).simulateLocation(fix(-23.5, -46.6));
		assertEquals("-23.5", FormsTest.param("seguindo"));
		// Stops the listener started by gpsstart before the service part begins.
		AppRunner.waitFor(run("(gpsstop)")::get);

		// gpsstartservice only asks for CosmosLocationService to start, with 'rastro' as the
		// script to run on each fix.
		AppRunner.waitFor(run("(gpsstartservice 1000 5 \"cosmos.android\" \"rastro\")")::get);
		// Skips started services whose action is not START_SERVICE. The loop body is empty because
		// the condition pulls each intent. A null result keeps waitFor polling.
		Intent start = AppRunner.waitFor(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null && !CosmosLocationService.START_SERVICE.equals(next.getAction())) {
			}
			return next;
		});
		// The first gpsstartservice argument reaches the service as MIN_TIME.
		assertEquals(1000L, start.getLongExtra(CosmosLocationService.MIN_TIME, 0));
		// The service is created and started by hand from the recorded intent; only then does a
		// simulated fix reach its script.
		Robolectric.buildService(CosmosLocationService.class, start).create().startCommand(0, 1);
		shadowOf(manager).simulateLocation(fix(-25.4, -49.3));
		assertEquals("-25.4", FormsTest.param("rastro"));
	}

	@Test
	public void photoOpensTheCameraAndTheResultIsSavedResizedAndPublished() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
		// 0x21 is the BLOB format that JPEG output has inside the map; the preview fits the screen
		shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
				.addOutputSize(0x21, new Size(640, 480)).addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
				.addOutputSize(ImageFormat.PRIVATE, new Size(320, 240)).build());
		// Adds one back-facing camera with JPEG, YUV and preview output sizes to CameraManager, so
		// CosmosCamera has a camera to open; the open-state wait below depends on it.
		shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

		// Tapping 'Foto' runs script 6, whose photo call starts CosmosCamera; follow then brings
		// that screen to the front.
		AppRunner.tap(form.getWindow().getDecorView(), "Foto");
		Activity screen = AppRunner.follow(500);
		assertTrue(screen instanceof CosmosCamera);
		// Waits until CameraX reports the camera open, so the view finder and capture button
		// checks run on a bound screen.
		CameraInfo info = ProcessCameraProvider.getInstance(app).get().getAvailableCameraInfos().get(0);
		AppRunner.waitFor(() -> info.getCameraState().getValue().getType() == CameraState.Type.OPEN ? true : null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.viewFinder).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image_capture_button).getVisibility());
		// the capture is asked for, but the host's camera delivers no frame: the result comes as a saved photo would
		screen.findViewById(R.id.image_capture_button).performClick();
		// Finds the request the form made when it started CosmosCamera for a result, so the answer
		// below carries that request's code.
		ShadowActivity.IntentForResult camera = startedForResult(CosmosCamera.class);
		// The captured photo is a 400 by 200 JPEG. With the 100 passed to photo, the saved copy is
		// 100 wide and, keeping the 2:1 ratio, 50 high, as the assertions check.
		File shot = new File(app.getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers as the camera screen does, with the photo's URI under SAVED_URI; the form then
		// runs the success script with imageFileName set.
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SAVED_URI", Uri.fromFile(shot).toString()));
		String name = FormsTest.param("foto");
		assertTrue(name, name.startsWith("pedido") && name.endsWith(".jpg"));
		// The photo is saved in the folder 'fotos' that photo named, with a file name starting
		// with its prefix 'pedido'.
		byte[] saved = Files.readAllBytes(new File(CosmosUtils.getFullPath("fotos"), name).toPath());
		Bitmap photo = BitmapFactory.decodeByteArray(saved, 0, saved.length);
		assertEquals(100, photo.getWidth());
		assertEquals(50, photo.getHeight());

		// a photo that can't be read runs the error script
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SAVED_URI", Uri.fromFile(new File(app.getCacheDir(), "nada.jpg")).toString()));
		// The error script runs on another thread, so the test polls core_param for 'erro' rather
		// than reading it once.
		AppRunner.waitFor(() -> "erro".equals(DBACore.getInstance().execScalarSQL("SELECT valor FROM core_param WHERE chave = 'foto'")) ? true : null);
	}

	@Test
	public void barcodeReadFiresScanReadAndCancelIsReported() {
		// scanread opens CaptureActivity for a result. The result it returns fires ScanRead on
		// form 1, which runs script 5.
		run("(scanread form)");
		ShadowActivity.IntentForResult scan = startedForResult(CaptureActivity.class);
		shadowOf(form).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "7891234567895").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
		// Script 5 joins scan_format, ':' and scan_result, which gives this value for the extras
		// above.
		assertEquals("EAN_13:7891234567895", FormsTest.param("lido"));

		run("(scanread form)");
		scan = startedForResult(CaptureActivity.class);
		// A cancel returns no data and ends in the toast checked below.
		shadowOf(form).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Leitura cancelada", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printJobPrintsOnTheChosenPrinterOrRunsTheFailureScript() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// One bonded device carrying the name that the job below asks for.
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("DPP-250");
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		// The sink reads what the app writes to the printer's socket through Robolectric's shadow.
		InputStream paper = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();

		// The first script prints a line and a command, then sets 'impresso'; the last argument is
		// the failure script, which receives printExceptionMsg.
		String job = "(printjob form \"(progn (printwrite \\\"Pedido 42\\\") (printcmd \\\"b\\\") (setparamvalue \\\"impresso\\\" \\\"sim\\\"))\""
				+ " \"DPP-250\" \"(setparamvalue \\\"falhou\\\" printExceptionMsg)\")";
		run(job);
		// printjob opens DeviceListActivity from its script thread, so each poll follows new
		// starts for 100 ms until that screen is in front.
		Activity picker = AppRunner.waitFor(() -> AppRunner.follow(100) instanceof DeviceListActivity ? AppRunner.front : null);
		// Picking the first row sets the picker's result, which is then handed to the form with
		// receiveResult.
		shadowOf((ListView) picker.findViewById(R.id.devices_list)).performItemClick(0);
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("sim", FormsTest.param("impresso"));
		AppRunner.waitFor(() -> {
			try {
				// Waits until at least as many bytes as 'Pedido 42{b}' have arrived. An
				// IOException also ends the wait, and the read below shows what came.
				return paper.available() >= "Pedido 42{b}".length() ? true : null;
			} catch (java.io.IOException e) {
				return true;
			}
		});
		byte[] printed = new byte[paper.available()];
		paper.read(printed);
		// ISO-8859-1 maps each byte to one char, so the printed bytes compare as text.
		assertTrue(new String(printed, "ISO-8859-1").startsWith("Pedido 42{b}"));

		run(job);
		picker = AppRunner.waitFor(() -> AppRunner.follow(100) instanceof DeviceListActivity ? AppRunner.front : null);
		// Backing out sets no result, so the picker reports a cancel with no data, which the form
		// turns into the failure script's message.
		picker.onBackPressed();
		asked = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), null);
		assertEquals("Impressao cancelada pelo usuario", FormsTest.param("falhou"));
	}

	@Test
	public void phoneAndSystemFunctionsStartTheirIntents() {
		// Three calls in one run; the trailing 0 makes the run's last value a number, whatever the
		// calls return.
		AppRunner.waitFor(run("(callphone \"21999990000\") (sendmail \"a@x.com, b@y.com\" \"Pedido\" \"<b>ok</b>\") (openurl \"https://example.org/\") 0")::get);
		// the most recent first
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals("https://example.org/", view.getDataString());
		Intent mail = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
		// The address string is split at the comma and the space is dropped, so the second address
		// comes without it.
		assertEquals("b@y.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[1]);
		Intent call = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:21999990000", call.getDataString());
		// checkpermission takes the short permission name and answers 'false' until CAMERA is
		// granted.
		assertEquals("false", AppRunner.waitFor(run("(checkpermission \"CAMERA\")")::get).getAsString());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		assertEquals("true", AppRunner.waitFor(run("(checkpermission \"CAMERA\")")::get).getAsString());
		// Only checks that checknetwork returns some text, since its value depends on the shadowed
		// network state.
		assertFalse(AppRunner.waitFor(run("(checknetwork)")::get).getAsString().isEmpty());
	}
}
