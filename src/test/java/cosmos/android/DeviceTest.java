/*
 * Robolectric tests that launch the app from a seeded database and check three device-facing
 * features. The first picks a paired Bluetooth printer through DeviceListActivity. The second
 * draws a stroke on a CanvasView and saves it to PNG through a script, and the third turns HTML
 * into a PDF whose text is read back. Each test first clears state in newInstall, then installs
 * its own core_forms, core_commands and core_scripts rows before launching. Native graphics mode
 * gives bitmaps real pixels, which the canvas test reads back after decoding the saved file.
 */
package cosmos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import cosmos.android.scrim.ScrLispProc;
import cosmos.android.ui.CanvasView;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The printer picker, the drawing canvas and HTML to PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceTest {
	@Before
	public void newInstall() throws Exception {
		// Runs before each test, ahead of that test's own installDatabase and launch calls.
		AppRunner.reset();
	}

	@Test
	public void pickerReturnsThePairedPrinterToTheForm() throws Exception {
		AppRunner.installDatabase("INSERT INTO core_forms (id, title, formType) VALUES (1, 'Início', 0)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo) VALUES (1, 1, 1, 'Nada', 1)",
				"INSERT INTO core_scripts (id, name) VALUES (1, 'x')");
		CosmosBaseForm form = (CosmosBaseForm) AppRunner.launch();
		// Robolectric's shadows give the adapter one enabled, bonded device named DPP-250, the row
		// the picker is expected to show at position 0.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(printer).setName("DPP-250");
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		// Both permissions are granted on the application before waitForConnection, so the picker
		// opens with them already in place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

		// The test expects waitForConnection to start DeviceListActivity, which follow(300) then
		// returns.
		form.waitForConnection();
		Activity picker = AppRunner.follow(300);
		assertTrue(picker instanceof DeviceListActivity);
		ListView list = picker.findViewById(R.id.devices_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("DPP-250", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// Clicking the first row must finish the picker with RESULT_OK and return the device's
		// address, not its name, in EXTRA_DEVICE_ADDRESS.
		shadowOf(list).performItemClick(0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("00:11:22:AA:BB:CC", shadowOf(picker).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void strokeOnTheCanvasIsSaved() throws Exception {
		AppRunner.installDatabase("INSERT INTO core_forms (id, title, formType) VALUES (1, 'Assinatura', 5)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo) VALUES (1, 1, 1, 'Nada', 1)",
				"INSERT INTO core_scripts (id, name) VALUES (1, 'x')");
		Activity form = AppRunner.launch();
		CanvasView canvas = AppRunner.find(form.getWindow().getDecorView(), CanvasView.class, null);
		assertTrue(canvas.getWidth() > 40 && canvas.getHeight() > 40);
		// The stroke runs along the vertical middle from x 10 through 30 to width minus 10. With a
		// width of 320 it covers x 10 to 310, so the centre column 160 lies on it. The 40-pixel
		// check above leaves room for these offsets.
		int y = canvas.getHeight() / 2;
		touch(canvas, MotionEvent.ACTION_DOWN, 10, y);
		touch(canvas, MotionEvent.ACTION_MOVE, 30, y);
		touch(canvas, MotionEvent.ACTION_UP, canvas.getWidth() - 10, y);

		// The script saves the active form's canvas as PNG under the Cosmos path, and the file is
		// decoded back from there to check its pixels.
		new ScrLispProc().evaluate("(savecanvas (activeform) \"assinatura/a.png\" \"PNG\")");
		byte[] png = Files.readAllBytes(new File(CosmosUtils.getCosmosPath(), "assinatura/a.png").toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The centre of the stroke row must be inked black, while row 2 near the top, far from the
		// stroke, keeps the white background.
		assertEquals(Color.BLACK, saved.getPixel(canvas.getWidth() / 2, y));
		assertEquals(Color.WHITE, saved.getPixel(canvas.getWidth() / 2, 2));
	}

	@Test
	public void htmlBecomesAPdfWithItsText() throws Exception {
		AppRunner.launch();
		// The text includes é, so the extraction check also covers a non-ASCII character.
		new ScrLispProc().evaluate("(htmltopdf \"<h1>Pedido 42</h1><p>Café com leite</p>\" \"docs/pedido.pdf\")");
		PdfReader pdf = new PdfReader(new File(CosmosUtils.getCosmosPath(), "docs/pedido.pdf").getPath());
		// PdfTextExtractor counts pages from 1.
		String text = new PdfTextExtractor(pdf).getTextFromPage(1);
		// The extracted text is the failure message, so a failing run shows what the PDF actually
		// holds.
		assertTrue(text, text.contains("Pedido 42") && text.contains("Café com leite"));
	}

	/**
	 * Down time and event time are both now and meta state is 0. The event is dispatched straight
	 * to the view rather than through the activity's window.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
