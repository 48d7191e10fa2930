/*
 * Robolectric tests that drive script built-ins which open dialogs, fill controls and move between
 * forms. They also cover the admin menu reached by tapping the toolbar and the screen that
 * switches databases. startApp seeds a cidades table with its core_tables and core_fields
 * metadata, a list form (id 2) over it with one filter, and form 1 with two components that
 * scripts address as cidade and grafico, then launches. run hands code to the front form as an
 * event script and returns a reference that is filled later. answer polls until that reference is
 * set, so each dialog test starts a script, works its dialog and only then reads the answer.
 */
package cosmos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import cosmos.android.dataacess.DBACore;
import cosmos.android.msync.FormMSyncConfig;
import cosmos.android.scrim.ScrVar;
import cosmos.android.scrim.SysParams;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosChart;
import cosmos.android.ui.CosmosCombobox;
import cosmos.android.ui.CosmosDialog;
import cosmos.android.ui.CosmosInputDialog;
import cosmos.android.ui.FormChangeDatabase;
import cosmos.android.ui.FormList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.time.Duration;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Script dialogs on a form, the hidden admin menu and the database switch. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * The form shown at launch; scripts themselves go to whatever AppRunner.front holds.
	 */
	private CosmosBaseForm form;

	@Before
	public void startApp() throws Exception {
		AppRunner.reset();
		AppRunner.installDatabase(
				"CREATE TABLE cidades (id INTEGER, nome TEXT, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))",
				"INSERT INTO cidades (id, nome) VALUES (1, 'Rio'), (2, 'Santos')",
				"INSERT INTO core_tables (id, title, name) VALUES (1, 'Cidades', 'cidades')",
				"INSERT INTO core_fields (id, table_id, name, table_name, label, visible, order_grid) VALUES (1, 1, 'nome', 'cidades', 'Nome', 'Y', 1)",
				"INSERT INTO core_fields (id, table_id, name, table_name, label, visible, order_grid) VALUES (2, 1, 'id', 'cidades', 'Código', 'N', 0)",
				"INSERT INTO core_filter (id, form_id, field_id, filter_type, cmp_type, cmp_label, init_val, pos, op_compare) VALUES (1, 2, 2, 0, 5, 'Código', '0', 1, '>=')",
				"INSERT INTO core_forms (id, title, formType, btExit) VALUES (1, 'Pedido', 2, 0)",
				"INSERT INTO core_forms (id, title, formType, table_id, btExit) VALUES (2, 'Cidades', 1, 1, 1)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo) VALUES (1, 1, 1, 'Nada', 0)",
				"INSERT INTO core_scripts (id, name) VALUES (1, 'x')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name) VALUES (1, 1, 1, 4, 'Cidade', 'cidade')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name) VALUES (2, 1, 2, 13, 'Vendas', 'grafico')");
		form = (CosmosBaseForm) AppRunner.launch();
	}

	/** Runs code as the form in front runs an event's script. */
	private AtomicReference<ScrVar> run(String code) {
		// Casting front rather than using form lets the same helper reach whichever form is on
		// top, such as the FormList opened by gotoform.
		return AppRunner.runScript((CosmosBaseForm) AppRunner.front, code);
	}

	private String answer(AtomicReference<ScrVar> result) {
		// waitFor is used throughout with suppliers that return null until ready; here it gets the
		// reference's getter, so it returns once the script has stored a ScrVar.
		return AppRunner.waitFor(result::get).getAsString();
	}

	@Test
	public void dialogsAskAndAnswerTheScript() {
		// The buttons Sim, Não and Talvez answer by index from 0, so tapping Não must give 1.
		AtomicReference<ScrVar> choice = run("(showdialog \"Confirma?\" \"Pedido\" 2 \"Sim\" \"Não\" \"Talvez\")");
		AppRunner.tap(AppRunner.waitForDialog(CosmosDialog.class).getWindow().getDecorView(), "Não");
		assertEquals("1", answer(choice));

		AtomicReference<ScrVar> typed = run("(inputdialog \"Senha\" \"Digite a senha\" 10 true \"\")");
		CosmosInputDialog input = AppRunner.waitForDialog(CosmosInputDialog.class);
		EditText field = AppRunner.find(input.getWindow().getDecorView(), EditText.class, null);
		// Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check holds
		// whatever class flag comes with the password variation that the true argument is expected
		// to set.
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
		field.setText("1234");
		AppRunner.tap(input.getWindow().getDecorView(), "OK");
		assertEquals("1234", answer(typed));

		AtomicReference<ScrVar> picked = run("(showpopuplist \"Cidade\" \"Rio\" \"Santos\")");
		Dialog popup = AppRunner.waitForDialog(CosmosDialog.class);
		// Clicking position 1, Santos, answers with its index 1, not its text.
		shadowOf(AppRunner.find(popup.getWindow().getDecorView(), ListView.class, null)).performItemClick(1);
		assertEquals("1", answer(picked));

		AtomicReference<ScrVar> calc = run("(showcalc \"Quantidade\" 5)");
		// Leaving the calculator with back keeps the starting value 5 as the answer.
		AppRunner.waitForDialog(CosmosDialog.class).onBackPressed();
		assertEquals("5", answer(calc));

		// waitshow's result is kept in w and the script goes on. The parameter write and the empty
		// answer both arrive while the progress dialog still shows, with max 10 and progress 3
		// taken from its arguments.
		AtomicReference<ScrVar> wait = run("(setq w (waitshow \"Aguarde\" \"Gravando\" 10 0 3)) (setparamvalue \"espera\" \"ok\") w");
		androidx.appcompat.app.AlertDialog progress = AppRunner.waitForDialog(androidx.appcompat.app.AlertDialog.class);
		ProgressBar bar = AppRunner.find(progress.getWindow().getDecorView(), ProgressBar.class, null);
		assertEquals(3, bar.getProgress());
		assertEquals(10, bar.getMax());
		assertEquals("ok", FormsTest.param("espera"));
		assertTrue(answer(wait).equals("") && progress.isShowing());
		run("(waitclose w)");
		// Closing runs as a separate script; the test polls until the dialog reports it is no
		// longer showing.
		AppRunner.waitFor(() -> progress.isShowing() ? null : true);
	}

	@Test
	public void scriptsFillControlsAndMoveBetweenForms() {
		// In Java source the separator reads \\\\|, which the script receives as \\|. The expected
		// count of two shows that Rio|Santos is split at the pipe.
		answer(run("(fillcombo cidade \"Rio|Santos\" \"\\\\|\") (chartsetdata grafico false false (list (list 1 2 3) (list 4 5 6)))"));
		View root = form.getWindow().getDecorView();
		CosmosCombobox combo = AppRunner.find(root, CosmosCombobox.class, null);
		AppRunner.waitFor(() -> combo.getCount() == 2 ? true : null);
		// After this call the combo holds only the single Santos row that id = 2 selects, so the
		// earlier two items are replaced, not kept.
		answer(run("(fillcombofromdb cidade (sqlopen \"SELECT id, nome FROM cidades WHERE id = 2\") \"nome\")"));
		AppRunner.waitFor(() -> combo.getCount() == 1 && combo.getItemAtPosition(0).toString().equals("Santos") ? true : null);
		CosmosChart chart = AppRunner.find(root, CosmosChart.class, null);
		AppRunner.waitFor(() -> chart.getSequenceCount() == 2 ? true : null);
		// One series now replaces the earlier two. With every value equal to 5, the Y limits must
		// still differ, so the axis keeps a non-empty range.
		answer(run("(chartsetdata grafico false false (list (list 5 5 5)))"));
		AppRunner.waitFor(() -> chart.getSequenceCount() == 1 ? true : null);
		assertTrue(chart.getMaxLimY() > chart.getMinLimY());

		run("(gotoform 2)");
		// follow is retried inside waitFor until the activity it returns is a FormList.
		FormList list = (FormList) AppRunner.waitFor(() -> {
			Activity next = AppRunner.follow(200);
			return next instanceof FormList ? next : null;
		});
		// Written straight to the table behind the list. The grid reaches 3 rows (ids 1, 2 and 3,
		// all passing id >= 0) only once refreshgrid re-reads it.
		DBACore.getInstance().execSQL("INSERT INTO cidades (id, nome) VALUES (3, 'Campinas')");
		run("(refreshgrid form)");
		ListView grid = AppRunner.find(list.getWindow().getDecorView(), ListView.class, null);
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 3 ? true : null);
		// Inside the script, form refers to the front form, here the list, so closeform is
		// expected to finish the list.
		run("(closeform form)");
		AppRunner.waitFor(() -> list.isFinishing() ? true : null);
	}

	@Test
	public void fiveTapsOpenTheAdminMenu() {
		View toolbar = form.getToolbar();
		for (int i = 0; i < 5; i++) {
			// taps count only 50 ms to 1 s apart
			AppRunner.sleep(60);
			// Both the wall clock, through sleep, and Robolectric's main looper clock move 60 ms
			// before each click, so the gap qualifies whichever clock the toolbar reads. Five such
			// taps must turn on DebugEnabled.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			toolbar.performClick();
		}
		assertTrue(SysParams.getInstance().DebugEnabled);
		assertNotNull(adminMenu().findMenuItem("Sobre o Cosmos"));
		// Items are looked up by title and passed straight to onOptionsItemSelected, which must
		// start the matching screen.
		form.onOptionsItemSelected(adminMenu().findMenuItem("MobileSync"));
		assertTrue(AppRunner.follow(200) instanceof FormMSyncConfig);
		form.onOptionsItemSelected(adminMenu().findMenuItem("Troca base"));
		assertTrue(AppRunner.follow(200) instanceof FormChangeDatabase);
	}

	/** The form's options menu as the toolbar shows it. */
	private RoboMenu adminMenu() {
		// Built anew on each call, so nothing carries over from an earlier lookup.
		RoboMenu menu = new RoboMenu(form);
		form.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void databaseSwitchKeepsTheOldOneUnderItsNewName() throws Exception {
		// A copy of the current data database, named loja.db in the app databases folder, gives
		// the switch screen a second entry to pick.
		File other = new File(CosmosUtils.getAppDatabasesPath(), "loja.db");
		Files.copy(new File(CosmosUtils.getCosmosDataDBPath()).toPath(), other.toPath());
		// Inserted after the copy, so only the current database holds this row. The final null
		// read shows the app has switched to loja.db.
		DBACore.getInstance().execSQL("INSERT INTO core_param (chave, valor) VALUES ('base', 'atual')");
		form.startActivity(new android.content.Intent(form, FormChangeDatabase.class));
		Activity screen = AppRunner.follow(200);
		ListView dbs = screen.findViewById(R.id.listDatabases);
		// Entry 0 is the fixed copy option, so the first database file is at index 1.
		assertEquals("-- Copiar de cosmos/db ou assets --", dbs.getAdapter().getItem(0));
		assertEquals("loja.db", dbs.getAdapter().getItem(1));
		shadowOf(dbs).performItemClick(1);
		((EditText) screen.findViewById(R.id.editTextRenameTo)).setText("antiga.db");
		// OK with a rename target must close the screen and keep the old database under antiga.db.
		AppRunner.tap(screen.getWindow().getDecorView(), "OK");
		assertTrue(screen.isFinishing());
		assertTrue(new File(CosmosUtils.getAppDatabasesPath(), "antiga.db").exists());
		assertEquals(null, DBACore.getInstance().execScalarSQL("SELECT valor FROM core_param WHERE chave = 'base'"));
	}
}
