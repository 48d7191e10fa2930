/*
 * Checks which screen a fresh install opens first, with the install reset before each test. With
 * no data it opens sync settings. A database holding form 1 with its commands and scripts opens
 * that form's command screen. Form 1 alone first raises a "Base inconsistente" question. Old data
 * under Cosmos/db starts a folder picker.
 */
package cosmos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import cosmos.android.msync.FormMSyncConfig;
import cosmos.android.ui.CosmosInitActivity;
import cosmos.android.ui.FormCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The start: from the launcher intent to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void newInstall() throws Exception {
		AppRunner.reset();
	}

	@Test
	public void emptyAppOpensSyncSettings() {
		assertTrue(AppRunner.launch() instanceof FormMSyncConfig);
		assertTrue(AppRunner.describe(AppRunner.front).contains("TextView: Servidor"));
	}

	@Test
	public void databaseWithForm1OpensIt() throws Exception {
		// Form 1 needs at least one command and one script here; compare
		// inconsistentDatabaseAsksBeforeOpeningSyncSettings, which has only the form row.
		AppRunner.installDatabase("INSERT INTO core_forms (id, title, formType, btExit) VALUES (1, 'Início', 0, 1)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, idFormToGo) VALUES (1, 1, 1, 'Pedidos', 1, 2)",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (1, 'nada', 'lisp', '0')");
		assertTrue(AppRunner.launch() instanceof FormCommands);
		assertEquals("Início", AppRunner.front.getTitle().toString());
		assertTrue(AppRunner.describe(AppRunner.front).contains("Button: Pedidos"));
	}

	/** Data left by an old version under Cosmos/db is moved through a folder picker; a cancelled pick doesn't leave a blank screen. */
	@Test
	public void cancelledFolderPickIsNotWaitedFor() throws Exception {
		// The old database location is on external storage; the file only has to exist.
		File old = new File(Environment.getExternalStorageDirectory(), "Cosmos/db/data.db");
		old.getParentFile().mkdirs();
		old.createNewFile();
		ActivityController<CosmosInitActivity> start = Robolectric.buildActivity(CosmosInitActivity.class).setup();
		ShadowActivity.IntentForResult picker = shadowOf(start.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		// Cancelling the picker and then cycling pause/resume must end with the activity
		// finishing, not staying open empty.
		shadowOf(start.get()).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		start.pause().resume();
		assertTrue(start.get().isFinishing());
	}

	@Test
	public void inconsistentDatabaseAsksBeforeOpeningSyncSettings() throws Exception {
		AppRunner.installDatabase("INSERT INTO core_forms (id, title, formType) VALUES (1, 'Início', 0)");
		AppRunner.launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Base inconsistente", ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle());
		// Accepting the question leads on to sync settings, which follow waits for.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.follow(1000) instanceof FormMSyncConfig);
	}
}
