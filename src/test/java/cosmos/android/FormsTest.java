/*
 * Robolectric tests that walk screens built from core_* rows. They cover a command menu, a list
 * over clientes with a lookup, filters and row events, a data-entry form with several component
 * kinds, an image viewer and a web page. startApp seeds one schema for every test: the cidades and
 * clientes tables, their field metadata, four forms, the menu's commands, and lisp scripts that
 * mostly record what happened through setparamvalue. core_event rows bind those scripts to form
 * events. Tests tap menu buttons by label, follow the activity that opens, and check either its
 * views or core_param through param, which DialogsTest also uses.
 */
package cosmos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.ScrVar;
import cosmos.android.ui.CosmosCommandsLayout;
import cosmos.android.ui.CosmosDialog;
import cosmos.android.ui.FormCommands;
import cosmos.android.ui.FormComponents;
import cosmos.android.ui.FormDetails;
import cosmos.android.ui.FormImageView;
import cosmos.android.ui.FormList;
import cosmos.android.ui.FormWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** Each screen built from its form definition, worked as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsTest {
	/**
	 * The first activity after launch; open taps its buttons by label.
	 */
	private Activity menu;

	@Before
	public void startApp() throws Exception {
		AppRunner.reset();
		// Ana's saldo is large and has decimals, and the list test checks it is shown exactly as
		// stored.
		AppRunner.installDatabase(
				"CREATE TABLE cidades (id INTEGER, nome TEXT, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))",
				"INSERT INTO cidades (id, nome) VALUES (1, 'Rio'), (2, 'Santos')",
				"CREATE TABLE clientes (nome TEXT, cidade_id INTEGER, saldo TEXT, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))",
				"INSERT INTO clientes (nome, cidade_id, saldo) VALUES ('Ana', 1, '12345678.91'), ('Beto', 2, 0), ('Bia', NULL, 0)",
				"INSERT INTO core_tables (id, title, name) VALUES (1, 'Clientes', 'clientes')",
				"INSERT INTO core_fields (id, table_id, name, table_name, label, visible, order_grid) VALUES (1, 1, 'nome', 'clientes', 'Nome', 'Y', 1)",
				"INSERT INTO core_fields (id, table_id, name, table_name, label, visible, order_grid, lookup_table, lookup_field, lookup_display, lookup_key)"
						+ " VALUES (2, 1, 'cidade_id', 'clientes', 'Cidade', 'Y', 2, 'cidades', 'cidade_id', 'nome', 'id')",
				"INSERT INTO core_fields (id, table_id, name, table_name, label, visible, order_grid, item_type) VALUES (3, 1, 'saldo', 'clientes', 'Saldo', 'Y', 3, 5)",
				"INSERT INTO core_forms (id, title, formType, btExit, styles) VALUES (1, 'Início', 0, 0,"
						+ " 'Button { text-color: #000000; background: #336699 } Button.pressed { text-color: #ff0000; background: #ff0000 }')",
				"INSERT INTO core_forms (id, title, formType, table_id, btExit, btDetails) VALUES (2, 'Clientes', 1, 1, 1, 1)",
				"INSERT INTO core_forms (id, title, formType, btExit) VALUES (3, 'Cadastro', 2, 1)",
				"INSERT INTO core_forms (id, title, table_name, formType, btExit) VALUES (4, 'Ajuda', 'file://ajuda.html', 4, 1)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, idFormToGo) VALUES (1, 1, 1, 'Clientes', 1, 2)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, onScript) VALUES (2, 1, 2, 'Olá', 2, 'ola')",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, idFormToGo) VALUES (3, 1, 3, 'Cadastro', 1, 3)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, idFormToGo) VALUES (4, 1, 4, 'Ajuda', 1, 4)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, onScript) VALUES (5, 3, 1, 'Gravar', 2, 'gravar')",
				"INSERT INTO core_filter (id, form_id, field_id, filter_type, cmp_type, cmp_label, pos) VALUES (1, 2, 1, 1, 1, 'Nome', 1)",
				"INSERT INTO core_filter (id, form_id, field_id, filter_type, cmp_type, cmp_label, pos, op_compare) VALUES (2, 2, 1, 0, 1, 'Nome', 2, '')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name, editable) VALUES (1, 3, 1, 1, 'Nome', 'nome', 'Y')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name, editable) VALUES (2, 3, 2, 3, 'Ativo', 'ativo', 'Y')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name, editable, options) VALUES (3, 3, 3, 12, 'Obs', 'obs', 'Y', 'Urgente\nFrágil')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name, init_val) VALUES (4, 3, 4, 7, 'Foto', 'foto', 'img/foto.png')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name, editable, options) VALUES (5, 3, 5, 4, 'Tipo', 'tipo', 'Y', 'A#B')",
				"INSERT INTO core_component (id, formId, pos, cmp_type, label, name, editable, inputMask) VALUES (6, 3, 6, 1, 'Email', 'email', 'Y', 'email')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (1, 'ola', 'lisp', '(setparamvalue \"ola\" \"sim\")')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (2, 'abriu', 'lisp', '(setparamvalue \"abriu\" form.Title)')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (3, 'fechou', 'lisp', '(setparamvalue \"fechou\" \"sim\")')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (4, 'clicou', 'lisp', '(progn (setq r form.SelectedRecord) (setparamvalue \"clicou\" r.nome))')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (5, 'gravar', 'lisp',"
						+ " '(progn (setq r (recnew)) (setq r.nome nome.Value) (recinsert r \"clientes\") (setparamvalue \"ativo\" ativo.Value))')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (6, 'mudou', 'lisp', '(setparamvalue \"obs\" \"mudou\")')",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (1, 2, 0, 'FormShow', 2)",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (2, 2, 0, 'FormClose', 3)",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (3, 2, 0, 'ListRowClick', 4)",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (4, 3, 3, 'ComponentChange', 6)",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (7, 3, 5, 'ComponentChange', 6)",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (7, 'cor', 'lisp', '(if (= __row.nome \"Ana\") 16711680 -1)')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (8, 'abrir', 'lisp', '(progn (setparamvalue \"aberto\" form.SelectedRecord.nome) 1)')",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (5, 2, 0, 'ListGetRowColor', 7)",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (6, 2, 0, 'ListRowOpen', 8)");
		menu = AppRunner.launch();
	}

	static String param(String key) {
		return AppRunner.waitFor(() -> {
			// The text is returned once a value exists; waitFor keeps retrying while it is null,
			// which covers scripts that finish after the call returns.
			Object value = DBACore.getInstance().execScalarSQL("SELECT valor FROM core_param WHERE chave = '" + key + "'");
			return value == null ? null : value.toString();
		});
	}

	private Activity open(String command) {
		// Taps a menu button by its label and returns what follow(300) yields.
		AppRunner.tap(menu.getWindow().getDecorView(), command);
		return AppRunner.follow(300);
	}

	@Test
	public void menuRunsScriptsAndOpensForms() {
		assertTrue(menu instanceof FormCommands);
		// describe gives each view as its type and text, such as "Button: Clientes".
		assertTrue(AppRunner.describe(menu).containsAll(java.util.Arrays.asList("Button: Clientes", "Button: Olá")));
		AppRunner.tap(menu.getWindow().getDecorView(), "Olá");
		assertEquals("sim", param("ola"));
		Button ola = AppRunner.find(menu.getWindow().getDecorView(), Button.class, "Olá");
		// The pressed, enabled state must resolve to the Button.pressed text colour #ff0000 with
		// full alpha.
		assertEquals(0xFFFF0000, ola.getTextColors().getColorForState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, 0));
		ola.setEnabled(false);
		// With the button disabled, the current drawable is expected to carry the plain Button
		// background #336699, compared with alpha masked off.
		assertEquals(0x336699, ((ColorDrawable) ola.getBackground().getCurrent()).getColor() & 0xFFFFFF);

		Activity list = open("Clientes");
		assertTrue(list instanceof FormList);
		// FormShow ran abriu, which stored the form's Title.
		assertEquals("Clientes", param("abriu"));
		AppRunner.tap(list.getWindow().getDecorView(), "Sair");
		assertTrue(list.isFinishing());
		// The activity is destroyed before fechou is polled; FormClose is bound to script 3.
		AppRunner.destroy(list);
		assertEquals("sim", param("fechou"));
	}

	@Test
	public void listFiltersRowsAndOpensDetails() {
		FormList list = (FormList) open("Clientes");
		ListView grid = AppRunner.find(list.getWindow().getDecorView(), ListView.class, null);
		assertEquals(3, grid.getAdapter().getCount());
		// Ana's row takes red from cor, while rows 1 and 2 must be neither red nor the same colour
		// as each other.
		assertEquals(0xFF0000, rowColor(grid, 0));
		assertTrue(rowColor(grid, 1) != 0xFF0000 && rowColor(grid, 1) != rowColor(grid, 2));
		// The large saldo must show as the exact stored text 12345678.91.
		assertEquals("12345678.91", AppRunner.find(grid.getAdapter().getView(0, null, grid), TextView.class, "12345678.91").getText().toString());
		// in a parent that puts no limit on the width, the buttons keep their own widths
		CosmosCommandsLayout buttons = AppRunner.find(list.getWindow().getDecorView(), CosmosCommandsLayout.class, null);
		// An UNSPECIFIED spec of size 0 gives no width bound; 5000 is a ceiling that neither the
		// layout nor its first button may reach.
		int free = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		buttons.measure(free, free);
		assertTrue(buttons.getMeasuredWidth() < 5000 && buttons.getChildAt(0).getMeasuredWidth() < 5000);
		// A long click on Beto's row runs ListRowOpen, and abrir's return of 1 must come back as
		// true.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(1, null, grid), 1, 0));
		assertEquals("Beto", param("aberto"));

		EditText fast = AppRunner.find(list.getWindow().getDecorView(), EditText.class, null);
		// Typing b leaves 2 rows, Beto and Bia, and clearing it restores all 3; each count is
		// polled until the grid matches.
		fast.setText("b");
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 2 ? true : null);
		fast.setText("");
		AppRunner.waitFor(() -> grid.getAdapter().getCount() == 3 ? true : null);

		AppRunner.tap(list.getWindow().getDecorView(), "Filtrar");
		CosmosDialog filters = AppRunner.waitForDialog(CosmosDialog.class);
		// Be in the dialog filter leaves only Beto.
		AppRunner.find(filters.getWindow().getDecorView(), EditText.class, null).setText("Be");
		AppRunner.tap(filters.getWindow().getDecorView(), "OK");
		assertEquals(1, grid.getAdapter().getCount());

		// Row 0 of the filtered list is Beto, which clicou reads through form.SelectedRecord.
		shadowOf(grid).performItemClick(0);
		assertEquals("Beto", param("clicou"));
		AppRunner.tap(list.getWindow().getDecorView(), "Detalhes");
		Activity details = AppRunner.follow(300);
		assertTrue(details instanceof FormDetails);
		// The details title joins Detalhes with the list's title, and Beto's cidade_id 2 shows
		// through the lookup as Santos.
		assertEquals("Detalhes: Clientes", details.getTitle().toString());
		assertTrue(AppRunner.describe(details).toString(), AppRunner.describe(details).contains("Button: Santos"));
	}

	/** The colour of a row, without its opacity. */
	private static int rowColor(ListView grid, int position) {
		// Builds a fresh row view for the position and reads its background as a ColorDrawable.
		return ((android.graphics.drawable.ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor() & 0xFFFFFF;
	}

	@Test
	public void dataEntryRunsEventsAndSavesARecordThatTheListShows() throws Exception {
		FormComponents form = (FormComponents) open("Cadastro");
		View root = form.getWindow().getDecorView();
		// Matches an EditText whose text is empty; the later check that Carla was saved shows this
		// is the nome field.
		AppRunner.find(root, EditText.class, "").setText("Carla");
		AppRunner.find(root, CheckBox.class, null).setChecked(true);
		// A positive max width shows the checkbox is given a width limit.
		assertTrue(AppRunner.find(root, CheckBox.class, null).getMaxWidth() > 0);
		// The email field is the second child of the row whose label reads Email; inputMask email
		// must give the email-address input type.
		EditText email = (EditText) ((ViewGroup) AppRunner.find(root, TextView.class, "Email").getParent()).getChildAt(1);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getInputType());
		AtomicReference<ScrVar> tipo = AppRunner.runScript(form, "tipo.Value");
		// With no choice made yet, tipo.Value is empty text.
		assertEquals("", AppRunner.waitFor(tipo::get).getAsString());
		// choosing by text, twice the same: once the change event has run, the second changes nothing and still returns
		DBACore.getInstance().execSQL("DELETE FROM core_param WHERE chave = 'obs'");
		AppRunner.waitFor(AppRunner.runScript(form, "(setq tipo.Text \"A\")")::get);
		assertEquals("mudou", param("obs"));
		AppRunner.sleep(300);
		assertEquals("A", AppRunner.waitFor(AppRunner.runScript(form, "(setq tipo.Text \"A\") tipo.Value")::get).getAsString());
		EditText obs = AppRunner.find(AppRunner.find(root, cosmos.android.ui.CosmosMemoOptions.class, null), EditText.class, null);
		obs.setText("Frágil");
		assertEquals("mudou", param("obs"));
		// The memo answers setselcombobox by returning the index it was given.
		assertEquals("0", AppRunner.waitFor(AppRunner.runScript(form, "(setselcombobox obs 0)")::get).getAsString());
		AppRunner.tap(root, "Gravar");
		// gravar stored ativo.Value as true and inserted Carla as record 4.
		assertEquals("true", param("ativo"));
		assertEquals("Carla", DBACore.getInstance().execScalarSQL("SELECT nome FROM clientes WHERE __recordId = 4"));

		AppRunner.tap(root, "Sair");
		FormList list = (FormList) open("Clientes");
		// The list re-reads clientes, so the new record makes 4 rows.
		assertEquals(4, AppRunner.find(list.getWindow().getDecorView(), ListView.class, null).getAdapter().getCount());
	}

	@Test
	public void imageWithoutClickScriptOpensTheImageView() throws Exception {
		File img = new File(CosmosUtils.getCosmosPath(), "img/foto.png");
		img.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(img)) {
			// An 8 by 8 PNG is written where foto's init_val points, so the ImageView has a file
			// to load.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity form = open("Cadastro");
		// No click script is bound to foto, so clicking must open FormImageView, handed a path
		// ending in temp.jpg rather than the png itself.
		AppRunner.find(form.getWindow().getDecorView(), ImageView.class, null).performClick();
		Activity viewer = AppRunner.follow(300);
		assertTrue(viewer instanceof FormImageView);
		assertTrue(viewer.getIntent().getStringExtra("extra_image_url").endsWith("temp.jpg"));
	}

	@Test
	public void webFormShowsAPageUnderTheAppFolder() throws Exception {
		Files.write(new File(CosmosUtils.getCosmosPath(), "ajuda.html").toPath(), "<h1>Ajuda</h1>".getBytes());
		Activity web = open("Ajuda");
		assertTrue(web instanceof FormWeb);
		WebView page = AppRunner.find(web.getWindow().getDecorView(), WebView.class, null);
		assertEquals("file://" + CosmosUtils.getCosmosPath() + "/ajuda.html", shadowOf(page).getLastLoadedUrl());
	}
}
