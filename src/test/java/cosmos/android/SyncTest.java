/*
 * Runs the sync screens and the msync script functions against the SyncServer on a loopback port.
 * Each test gets a new temporary root under target with an empty PCtoHH folder and a passwd file
 * that admits only ana/segredo. openSettings points msyn_config at that server and opens
 * FormMSyncConfig. login drives a button, the FormLogin dialog and the final message box. @After
 * closes the listening socket, which ends the server's accept loop.
 */
package cosmos.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import cosmos.android.dataacess.DBACore;
import cosmos.android.msync.FormLogin;
import cosmos.android.msync.FormMSyncConfig;
import cosmos.android.scrim.ScrLispProc;
import cosmos.android.ui.CosmosCombobox;
import cosmos.android.ui.FormCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import syncserver.SyncServer;

/** The sync jobs against the stand-in sync server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	private File root;
	private SyncServer server;

	@Before
	public void startServer() throws Exception {
		AppRunner.reset();
		// A unique temporary folder keeps each test's files apart.
		root = Files.createTempDirectory(new File("target").toPath(), "sync").toFile();
		new File(root, "PCtoHH").mkdirs();
		// With passwd present, any other user or password gets the server's ERR reply.
		Files.write(new File(root, "passwd").toPath(), "ana:segredo\n".getBytes());
		// Port 0 lets the system choose; getPort reports it, and start runs the accept loop on a
		// daemon thread.
		server = new SyncServer(root, 0).start();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	private Activity openSettings() throws Exception {
		// msyn_config is a two-column key/value table; the port must be the one the server
		// actually bound.
		AppRunner.installDatabase("INSERT INTO msyn_config VALUES ('server', '127.0.0.1')",
				"INSERT INTO msyn_config VALUES ('port', '" + server.getPort() + "')");
		Activity screen = AppRunner.launch();
		assertTrue(screen instanceof FormMSyncConfig);
		return screen;
	}

	private String login(Activity screen, String button, String password) {
		AppRunner.tap(screen.getWindow().getDecorView(), button);
		FormLogin login = AppRunner.waitForDialog(FormLogin.class);
		login.getFieldUser().setText("ana");
		login.getFieldPass().setText(password);
		AppRunner.tap(login.getWindow().getDecorView(), "Ok");
		// the answer comes in a plain message box, after the progress panel
		AlertDialog answer = AppRunner.waitFor(() -> {
			AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
			return box != null && box.isShowing() && box.getClass() == AlertDialog.class ? box : null;
		});
		// Dismissing the box keeps the next login's wait, which needs a showing box, from picking
		// up this one again.
		answer.dismiss();
		return ((ShadowAlertDialog) Shadow.extract(answer)).getMessage().toString();
	}

	@Test
	public void settingsAreEditedSavedAndShownAgain() throws Exception {
		Activity screen = openSettings();
		// The group field is found by its default text; it stays disabled until Editar.
		EditText grupo = AppRunner.find(screen.getWindow().getDecorView(), EditText.class, "nogroup");
		assertFalse(grupo.isEnabled());
		AppRunner.tap(screen.getWindow().getDecorView(), "Editar");
		assertTrue(grupo.isEnabled());
		grupo.setText("vendas");
		EditText porta = AppRunner.find(screen.getWindow().getDecorView(), EditText.class, String.valueOf(server.getPort()));
		// An empty port makes Receber fail with an "Erro" box; the port is then restored.
		porta.setText("");
		AppRunner.tap(screen.getWindow().getDecorView(), "Receber");
		AlertDialog erro = AppRunner.waitFor(() -> {
			AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
			return box != null && box.isShowing() ? box : null;
		});
		assertEquals("Erro", ((ShadowAlertDialog) Shadow.extract(erro)).getTitle().toString());
		erro.dismiss();
		porta.setText(String.valueOf(server.getPort()));
		// Picking item 0 of the combobox list is what makes the saved timeout "30", checked below.
		AppRunner.find(screen.getWindow().getDecorView(), CosmosCombobox.class, null).getButton().performClick();
		((ShadowAlertDialog) Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).clickOnItem(0);
		AppRunner.tap(screen.getWindow().getDecorView(), "Gravar");
		assertEquals("vendas", DBACore.getInstance().getMSyncConfig("group", ""));
		assertEquals("30", DBACore.getInstance().getMSyncConfig("timeout", ""));
		AppRunner.tap(screen.getWindow().getDecorView(), "OK");
		assertTrue(screen.isFinishing());

		// After a restart the settings screen must show the saved group and timeout again.
		AppRunner.restart();
		Activity again = AppRunner.launch();
		assertTrue(AppRunner.describe(again).contains("EditText: vendas"));
		assertTrue(AppRunner.describe(again).contains("AppCompatButton: 30"));
	}

	@Test
	public void testLogsInOrShowsTheServersError() throws Exception {
		Activity screen = openSettings();
		assertEquals("Teste de conexão realizada com sucesso!", login(screen, "Teste", "segredo"));
		// The server's ERR text follows the app's own prefix.
		assertEquals("Erro durante autenticação: Usuario ou senha invalidos", login(screen, "Teste", "errada"));
	}

	@Test
	public void receiveAppliesEveryFileAndTheReceivedFormOpensNextTime() throws Exception {
		// This database carries form 1 titled "Vendas", which becomes the start screen after the
		// receive.
		SQLiteDatabase db3 = SQLiteDatabase.openOrCreateDatabase(new File(root, "PCtoHH/base.db3"), null);
		db3.execSQL("CREATE TABLE core_forms (id INTEGER PRIMARY KEY, title TEXT, formType INTEGER, btExit INTEGER)");
		db3.execSQL("INSERT INTO core_forms VALUES (1, 'Vendas', 0, 1)");
		db3.execSQL("CREATE TABLE core_commands (id INTEGER PRIMARY KEY, idForm INTEGER, priority INTEGER, name TEXT, tipo INTEGER)");
		db3.execSQL("INSERT INTO core_commands VALUES (1, 1, 1, 'Pedidos', 1)");
		db3.execSQL("CREATE TABLE core_scripts (id INTEGER PRIMARY KEY, name TEXT, language TEXT, script TEXT)");
		db3.execSQL("INSERT INTO core_scripts VALUES (1, 'vazio', 'lisp', '0')");
		db3.close();
		// logo.png is the second file, hence "(2 arquivos)" below.
		Files.write(new File(root, "PCtoHH/logo.png").toPath(), new byte[]{1, 2, 3});
		Activity screen = openSettings();

		String message = login(screen, "Receber", "segredo");
		assertTrue(message, message.startsWith("Dados recebidos com sucesso! (2 arquivos)\nTempo decorrido:"));
		assertTrue(new File(CosmosUtils.getCosmosPath(), "img/logo.png").exists());
		// The server moves each received file aside as .bak, and .bak names are not listed, so the
		// second Receber finds nothing.
		assertTrue(new File(root, "PCtoHH/base.db3.bak").exists());
		assertFalse(new File(root, "PCtoHH/base.db3").exists());
		message = login(screen, "Receber", "segredo");
		assertTrue(message, message.startsWith("Nenhum arquivo a receber."));

		// After a restart, form 1 from the received database opens.
		AppRunner.restart();
		assertTrue(AppRunner.launch() instanceof FormCommands);
		assertEquals("Vendas", AppRunner.front.getTitle().toString());
	}

	@Test
	public void scriptsSyncThroughMsyncFunctions() throws Exception {
		new File(root, "extra").mkdirs();
		Files.write(new File(root, "extra/nota.txt").toPath(), "nota".getBytes());
		Files.write(new File(root, "PCtoHH/a.txt").toPath(), "a".getBytes());
		new File(root, "mail").mkdirs();
		// A mail file is header lines, a blank line, then the body.
		Files.write(new File(root, "mail/m1.txt").toPath(),
				"DATE: 2024-05-06 15:30:00\nFROM: central\nSUBJECT: Aviso\n\nChegou mercadoria\n".getBytes());
		openSettings();
		DBACore dba = DBACore.getInstance();
		dba.execSQL("CREATE TABLE pedidos (numero INTEGER, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))");
		// The row marked 'Y' is the one msgeneratepdb has to export.
		dba.execSQL("INSERT INTO pedidos (numero, __dirty) VALUES (42, 'Y')");
		dba.execSQL("CREATE TABLE caixa (MsgDate DATETIME, MsgTime TEXT, MsgFrom TEXT, MsgTo TEXT, MsgSubject TEXT,"
				+ " MsgMessage TEXT, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty CHAR(1))");

		ScrLispProc proc = new ScrLispProc();
		// Expected value traced: six "true" from login, getall, get, del, generatepdb and putall;
		// "|Aviso" is the subject; "|1" counts the mails loaded; ECHO with olá/7 reads back as
		// string, line, int and double ("7"). The raw ECHO with oi/1 gives "oi", "oi\n", 1, 1;
		// then logout and finalize give "truetrue".
		String result = proc.evaluate("(setq ms (initmsync (activeform)) r \"\")"
				+ "(setq r (strcat r (mslogin ms \"ana\" \"segredo\") (msgetall ms \"PCtoHH\") (msget ms \"extra\" \"nota.txt\")"
				+ " (msdel ms \"extra\" \"nota.txt\") (msgeneratepdb ms \"pedidos\" true) (msputall ms \"HHtoPC\")))"
				+ "(setq m (msgetmail ms \"mail\" \"m1.txt\"))"
				+ "(setq r (strcat r \"|\" m.MsgSubject \"|\" (msgetallmail ms \"mail/*.txt\" \"caixa\")))"
				+ "(setq eco (recnew)) (setq eco.TXT \"olá\" eco.NUM 7) (mscustomcmd ms \"ECHO\" eco)"
				+ "(setq r (strcat r \"|\" (msreadstring ms) \"|\" (msreadline ms) \"|\" (msreadint ms) \"|\" (msreadfloat ms)))"
				+ "(mswritestr ms \"ECHO\\nTXT=oi\\nNUM=1\\n\")"
				+ "(setq r (strcat r \"|\" (msreadstring ms) (msreadline ms) (msreadint ms) (msreadfloat ms) (mslogout ms) (finalizemsync ms)))").getAsString();
		assertEquals("truetruetruetruetruetrue|Aviso|1|olá|olá\n|7|7|oioi\n11truetrue", result);
		// msgetall and msget both store under msync/pctohh.
		assertTrue(new File(CosmosUtils.getCosmosPath(), "msync/pctohh/a.txt").exists());
		assertTrue(new File(CosmosUtils.getCosmosPath(), "msync/pctohh/nota.txt").exists());
		// msdel left the server's copy as nota.txt.bak.
		assertTrue(new File(root, "extra/nota.txt.bak").exists());
		assertTrue(new File(root, "HHtoPC/pedidos#.pdb").exists());
		// Only the text after the blank line is stored as MsgMessage.
		assertEquals("Chegou mercadoria\n", dba.execScalarSQL("SELECT MsgMessage FROM caixa WHERE MsgFrom = 'central'"));
	}
}
