/*
 * Tests the Lisp script engine the way the forms use it, with one new ScrLispProc per call over a
 * shared "local" namespace. Variables set by one call are therefore visible to the next call in
 * the same test. Before each test, AppRunner installs a database with a clientes table, one form,
 * two commands, two scripts and a FormShow event, then launches the app. The SQL functions, the
 * active form and the stored FormShow script all depend on that launch.
 */
package cosmos.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cosmos.android.dataacess.DBACore;
import cosmos.android.scrim.DebugDialog;
import cosmos.android.scrim.ScrBaseProc;
import cosmos.android.scrim.ScrDebugger;
import cosmos.android.scrim.ScrLispProc;
import cosmos.android.scrim.ScrNamespace;
import cosmos.android.ui.CosmosBaseForm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Scripts as the forms run them: a new ScrLispProc per script, over the form's namespace. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
	/**
	 * JUnit builds a new test instance per test, so this namespace starts empty in every test
	 * while all run() calls inside one test share it.
	 */
	private final ScrNamespace form = new ScrNamespace("local");

	@Before
	public void startApp() throws Exception {
		AppRunner.reset();
		// Script 1 stores parameter "aberto" as "form 1" and is bound to FormShow of form 1;
		// script 'contas', reached through command 2, has exactly two top-level calls for the
		// debugger test to step through.
		AppRunner.installDatabase(
				"CREATE TABLE clientes (nome TEXT, cidade TEXT, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))",
				"INSERT INTO core_forms (id, title, formType) VALUES (1, 'Início', 0)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo) VALUES (1, 1, 1, 'Nada', 1)",
				"INSERT INTO core_commands (id, idForm, priority, name, tipo, onScript) VALUES (2, 1, 2, 'Contas', 2, 'contas')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (2, 'contas', 'lisp', '(+ 1 2) (* 2 5)')",
				"INSERT INTO core_scripts (id, name, language, script) VALUES (1, 'ao abrir', 'lisp', '(setparamvalue \"aberto\" (strcat \"form \" 1))')",
				"INSERT INTO core_event (id, form_id, object_id, event_name, script_id) VALUES (1, 1, 0, 'FormShow', 1)");
		// Launching after the install sets AppRunner.front, which the debugger and cleanappdata
		// checks use.
		AppRunner.launch();
	}

	/**
	 * evaluate can return null (see the last check of variablesLiveOnTheFormNamespace), so run is
	 * used only for code that ends in a value; the result is the value of the last top-level
	 * expression.
	 */
	private String run(String code) {
		ScrBaseProc proc = new ScrLispProc();
		proc.addNamespace(form);
		return proc.evaluate(code).getAsString();
	}

	@Test
	public void variablesLiveOnTheFormNamespace() {
		// setq takes name/value pairs, and cli.Nome writes a field of the record that recnew made.
		run("(setq total 5 cli (recnew)) (setq cli.Nome \"Ana\")");
		// Variable names are stored upper-cased, so "total" is read back as "TOTAL".
		assertEquals("5", form.getVarValue("TOTAL").getAsString());
		assertEquals("6", run("(+ total 1)"));
		// Field names are matched without case (Nome was set, nome is read), and ";" starts a
		// comment.
		assertEquals("Ana", run("cli.nome ; comentário"));
		// A processor without the form namespace cannot see total.
		assertNull(new ScrLispProc().evaluate("total"));
	}

	@Test
	public void controlFlow() {
		// i runs 1..4, so s = 1+2+3+4 = 10.
		assertEquals("10", run("(setq i 0 s 0) (while (< i 4) (progn (setq i (+ i 1)) (setq s (+ s i)))) s"));
		// cond takes flat test/value pairs: 1 = 2 fails and the second test holds, giving "b".
		assertEquals("b", run("(cond (= 1 2) \"a\" (and (<> \"x\" \"y\") (not false)) \"b\")"));
		// repeat yields its last body value: 1 → 2 → 4 → 8.
		assertEquals("8", run("(setq n 1) (repeat 3 (setq n (* n 2)))"));
		assertEquals("não", run("(if (>= 2 10) \"sim\" \"não\")"));
		assertEquals("2.5", run("(/ 5 2)"));
		// clientes is still empty here, and an empty result set counts as false.
		assertEquals("não", run("(if (sqlopenrec \"SELECT nome FROM clientes\") \"sim\" \"não\")"));
		assertEquals("c", run("(cond (sqlopenrec \"SELECT nome FROM clientes\") \"a\" true \"c\")"));
	}

	@Test
	public void tryHandsTheErrorToExcept() {
		assertNull(new ScrLispProc().evaluate("(try (/ 1 0) (progn (setq erro except.Class) true))"));
		// Inside the handler, except holds the caught error; its Class is the error's class name.
		assertEquals("DivideByZeroException", run("(try (/ 1 0) (progn (setq erro except.Class) true)) erro"));
		assertTrue(run("(try (naoexiste 1) (progn (setq erro except.Message) true)) erro").contains("naoexiste"));
		assertEquals("SqlException", run("(try (sqlopen \"SELECT * FROM naoexiste\") (progn (setq erro except.Class) true)) erro"));
		// A handler that returns false rethrows the error as a RuntimeException; the
		// AssertionError is not one, so it escapes the catch if nothing was rethrown.
		try {
			run("(try (naoexiste 1) false)");
			throw new AssertionError("not rethrown");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void stringsDatesAndLists() {
		// strcat gives "a b c", and each space becomes "-".
		assertEquals("a-b-c", run("(strreplace (strcat \"a b\" \" c\") \" \" \"-\")"));
		assertEquals("abc", run("(strreplace \"abc\")"));
		// The date is read day first: 06/05/2024 is 6 May.
		assertEquals("2024-05-06", run("(datetostr (parsedate \"06/05/2024\") \"yyyy-MM-dd\")"));
		// nth counts from zero, and find returns the same zero-based index (3 is at 2).
		assertEquals("y", run("(setq l (list \"x\" \"y\" 3)) (nth 1 l)"));
		assertEquals("2", run("(find l 3)"));
		assertEquals("ab", run("(strpad \"ab\" 5 0 (strcat \"\"))"));
		// The cents of -12.5 (50) must still be spelled out.
		assertTrue(run("(valorporextenso -12.5 \"BRL\")").contains("cinquenta"));
		// Moving the default zone behind UTC checks that the parsed date does not slip a day;
		// finally restores the zone for the other tests.
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals("2024-05-06", run("(datetostr (parsedate \"06/05/2024\") \"yyyy-MM-dd\")"));
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	@Test
	public void filesOpenAndMoveIntoNewFolders() {
		// Both the open and the move target folders that do not exist yet; the last expression,
		// fileexists, gives the result.
		assertEquals("true", run("(setq f (fileopen \"dados/novo/a.txt\" \"rw\")) (filewritestr f \"oi\") (fileclose f)"
				+ " (filemove \"dados/novo/a.txt\" \"dados/outro/b.txt\") (fileexists \"dados/outro/b.txt\")"));
		// trim makes a trailing line break in the encoded text irrelevant.
		assertEquals("b2k=", run("(filetobase64 \"dados/outro/b.txt\")").trim());
		File folder = new File(CosmosUtils.getCosmosPath(), "dados/com espaço");
		// The folder name contains a space; the lambda gives null while the folder is missing,
		// which waitFor treats as not done yet.
		assertEquals("true", run("(execcmd \"mkdir\" \"" + folder + "\")"));
		assertTrue(AppRunner.waitFor(() -> folder.isDirectory() ? true : null));

		// An .apk argument must start an activity whose data is a content URI.
		run("(execcmd \"pacote.apk\")");
		android.content.Intent install = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("content", install.getData().getScheme());

		File cached = new File(AppRunner.front.getFilesDir(), "cache/a.txt");
		cached.getParentFile().mkdirs();
		assertTrue(cached.getParentFile().isDirectory());
		new ScrLispProc().evaluate("(cleanappdata)");
		assertTrue(!cached.getParentFile().exists());
	}

	@Test
	public void sqlAndTableFunctions() {
		run("(sqlexec \"INSERT INTO clientes (nome, cidade, __dirty) VALUES ('Beto', 'Santos', 'N')\")");
		run("(setq r (recnew)) (setq r.nome \"Ana\" r.cidade \"Rio\") (recinsert r \"clientes\")");
		assertEquals("Rio", DBACore.getInstance().execScalarSQL("SELECT cidade FROM clientes WHERE nome = 'Ana'"));
		// Each loop pass reads the current record, appends its nome and a comma, then advances;
		// the expected "Beto,Ana," follows insertion order.
		assertEquals("Beto,Ana,", run("(setq t (tblopen \"clientes\" \"nome\" \"\" \"__recordId\") s \"\")"
				+ " (while (not (tbleof t)) (progn (setq rec (tblrecord t)) (setq s (strcat s rec.nome \",\")) (tblnext t))) s"));
		// The COUNT alias n becomes a field of the record: Beto plus Ana gives 2.
		assertEquals("2", run("(setq q (sqlopen \"SELECT COUNT(*) AS n FROM clientes\")) (setq rec (tblrecord q)) rec.n"));
	}

	@Test
	public void httpRequestSendsTheLogin() throws Exception {
		// Port 0 takes a free port; the handler answers with the request's Authorization header,
		// so the script's result is the exact header httprequest sent.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// String.valueOf turns a missing header into the text "null" instead of failing.
			byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			assertEquals("Basic YW5hOnNlZ3JlZG8=", run("(httprequest \"GET\" \"http://127.0.0.1:" + server.getAddress().getPort() + "/\" \"ana\" \"segredo\")"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void formShowRunsItsStoredScript() {
		// Nothing runs here: the value was written by the FormShow script during the launch in
		// startApp.
		assertEquals("form 1", DBACore.getInstance().execScalarSQL("SELECT valor FROM core_param WHERE chave = 'aberto'"));
	}

	@Test
	public void debuggerWatchNeverThrows() {
		ScrBaseProc proc = new ScrLispProc();
		proc.addNamespace(form);
		proc.evaluate("(setq x 2)");
		ScrDebugger debugger = new ScrDebugger(proc, (CosmosBaseForm) AppRunner.front);
		assertEquals("3", debugger.rawEvaluate("(+ x 1)").getAsString());
		// An incomplete expression comes back as text starting with "Erro" instead of an
		// exception.
		assertTrue(debugger.rawEvaluate("(+ x").getAsString().startsWith("Erro"));
	}

	/** The debugger's dialog: the call about to run and the value under "Resultado:". */
	private static String[] step(DebugDialog dialog) {
		View root = dialog.getWindow().getDecorView();
		TextView label = AppRunner.find(root, TextView.class, "Resultado:");
		// The value is the view right after the "Resultado:" label in the same parent.
		ViewGroup fields = (ViewGroup) label.getParent();
		return new String[] {AppRunner.find(root, EditText.class, null).getText().toString(),
				((TextView) fields.getChildAt(fields.indexOfChild(label) + 1)).getText().toString()};
	}

	@Test
	public void debuggerStepsShowEachCallAndTheValueOfTheLastOne() throws Exception {
		// The debug dialog appears only after this file exists and the app is restarted and
		// launched again.
		new File(CosmosUtils.getCosmosPath(), "debug.txt").createNewFile();
		AppRunner.restart();
		View menu = AppRunner.launch().getWindow().getDecorView();
		for (int i = 0; i < 5; i++) {
			AppRunner.find(menu, Toolbar.class, null).performClick();
			AppRunner.sleep(100);
		}
		AppRunner.tap(menu, "Contas");
		DebugDialog first = AppRunner.waitForDialog(DebugDialog.class);
		// The first dialog shows the first call; its result is empty because nothing has run yet.
		assertArrayEquals(new String[] {"(+ 1 2)", ""}, step(first));
		AppRunner.tap(first.getWindow().getDecorView(), "Próximo");
		// Próximo opens a new dialog, so the wait holds until the latest showing dialog is no
		// longer the first.
		DebugDialog second = AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing()
				? (DebugDialog) ShadowDialog.getLatestDialog() : null);
		// The second step shows the next call and the value of the previous one, (+ 1 2) = 3.
		assertArrayEquals(new String[] {"(* 2 5)", "3"}, step(second));
		AppRunner.tap(second.getWindow().getDecorView(), "Executar");
	}
}
