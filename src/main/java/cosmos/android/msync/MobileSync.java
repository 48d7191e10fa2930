/*
 * Runs a file-based sync session with a remote server and moves the received data into the SQLite
 * database that DBACore holds. Each protocol step (list, get, delete, put, login, time, bye and
 * custom messages) builds a short-lived MSync* command on the one shared socket, so connect must
 * run first and login before the file operations. Downloaded files in a local folder are then
 * applied in a fixed order. PDB and db3 files are loaded into SQLite by separate public methods.
 * convertTableToPdb goes the other way and writes table rows as a PDB file for putFile. Connection
 * settings default to the field values and can be loaded from and saved to DBACore's sync config.
 */
package cosmos.android.msync;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateFormat;
import android.util.Log;

import cosmos.android.CosmosUtils;
import cosmos.android.ProgressListener;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.DBACore;
import cosmos.android.dataacess.SQLiteMetadata;
import cosmos.android.pdb.InvalidPdbFileException;
import cosmos.android.pdb.PalmDatabase;
import cosmos.android.pdb.PdbDataWriter;
import cosmos.android.pdb.PdbField;
import cosmos.android.pdb.PdbFieldType;
import cosmos.android.pdb.PdbHeader;
import cosmos.android.pdb.PdbRecord;
import cosmos.android.scrim.SysParams;
import cosmos.android.ui.FormControl;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Properties;

/*
 * MobileSync: Controla o processo de sincroniza‹o de m—versiveis Android
 */
@SuppressWarnings("unused")
public class MobileSync implements MobileSyncController {

	private static final String ID_CLOSE = "\"";
	private static final String IDOPEN = "\"";
	/**
	 * Shared by every protocol command; it is null until connect runs and is replaced on each
	 * connect.
	 */
	private Socket socket;
	/**
	 * Holds the number of names that the last getAllFiles listing returned, counted even if a
	 * later transfer fails.
	 */
	private int receivedCount = 0;
	/**
	 * In debug mode convertRecord appends each generated statement here, and any write failure is
	 * ignored.
	 */
	BufferedWriter CosmosLogWriter;
	/**
	 * Server clock values set by login from the tim() reply: timDataHora keeps part 0 as it came,
	 * and the three ints are parts 1 to 3 with their first four characters dropped.
	 */
	public int timData;
	public String timDataHora;
	public int timHora;
	public int timTMZ;
	public String PCtoHH = "PCtoHH";
	public String HHtoPC = "HHtoPC";
	/**
	 * An error code of 0 means no error is recorded, and setLastErrorIfNotSetted depends on that.
	 */
	public String lastError = "";
	public int lastErrorCode = 0;

	public int getReceivedCount() {
		return receivedCount;
	}

	/**
	 * getInstance calls this and returns a new object each time, so nothing is shared between
	 * instances.
	 */
	private MobileSync() {
	}

	public String getLocalPctohh() {
		return localpctohh;
	}

	public void setLocalPctohh(String localPctohh) {
		this.localpctohh = localPctohh;
	}

	public String getLocalHhtopc() {
		return localhhtopc;
	}

	public void setLocalHhtopc(String localHhtopc) {
		this.localhhtopc = localHhtopc;
	}

	/**
	 * Can be null; setTask, setProgress and setText check it before they forward anything.
	 */
	private IMSyncListener listener;

	@Override
	public IMSyncListener getListener() {
		return listener;
	}

	@Override
	public void setListener(IMSyncListener listener) {
		this.listener = listener;
	}

	private String group = "nogroup";
	private String user = "";
	private String password = "";
	private String server = "sync.example";
	private int port = 7201;
	/**
	 * Given in seconds. connect multiplies it by 1000 for the socket read timeout and uses it
	 * unchanged as the linger time, and login passes it to the ID command.
	 */
	private int timeout = 60;
	private int buffer = 4096;

	public String getGroup() {
		return group;
	}

	public String getServerDateTime() {
		return timDataHora;
	}

	public int getServerTMZ() {
		return timTMZ;
	}

	public int getServerDate() {
		return timData;
	}

	public int getServerTime() {
		return timHora;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public void setText(String text) {
		if (listener != null)
			listener.setTask(text);
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getBuffer() {
		return buffer;
	}

	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}

	public static MobileSync getInstance() {
		return new MobileSync();
	}

	/**
	 * Each key is read with the current field value as its default. A null or empty stored port,
	 * timeout or buffer becomes 0, and text that is not a number throws NumberFormatException.
	 */
	public void loadConfigs() {
		group = core.getMSyncConfig("group", group);
		server = core.getMSyncConfig("server", server);
		String val = core.getMSyncConfig("port", port + "");
		if (val == null || val.equals("")) {
			port = 0;
		} else {
			port = Integer.parseInt(val);
		}
		val = core.getMSyncConfig("timeout", timeout + "");
		if (val == null || val.equals("")) {
			timeout = 0;
		} else {
			timeout = Integer.parseInt(val);
		}
		val = core.getMSyncConfig("buffer", buffer + "");
		if (val == null || val.equals("")) {
			buffer = 0;
		} else {
			buffer = Integer.parseInt(val);
		}
	}

	/**
	 * Numbers are stored as decimal strings so that loadConfigs can parse them back.
	 */
	public void saveConfigs() {
		core.setMSyncConfig("group", group);
		core.setMSyncConfig("server", server);
		core.setMSyncConfig("port", port + "");
		core.setMSyncConfig("timeout", timeout + "");
		core.setMSyncConfig("buffer", buffer + "");
	}

	private void setTask(String task) {
		if (listener != null)
			listener.setTask(task);
	}

	private void setProgress(int min, int max, int current) {
		if (listener != null)
			listener.setProgress(min, max, current);
	}

	/**
	 * These are the default local folders under the Cosmos path. putAllFiles(folder, flag) uploads
	 * from hhtopc, and getMail downloads into mail.
	 */
	private String localpctohh = CosmosUtils.getCosmosPath() + "/msync/pctohh";
	private String localhhtopc = CosmosUtils.getCosmosPath() + "/msync/hhtopc";
	private String localmail = CosmosUtils.getCosmosPath() + "/msync/mail";
	private DBACore core = DBACore.getInstance();

	/**
	 * Returns the names that MSyncLst collected for the remote folder. The result may be null,
	 * which getAllFiles and getAllMail check for.
	 */
	@Override
	public String[] list(String folder) throws IOException, MobileSyncException {
		MSyncLst lst = new MSyncLst(socket, folder);
		lst.setListener(getListener());
		lst.execute();
		return lst.getFileNames();
	}

	/**
	 * login reads four entries from this array, so the reply must have at least indexes 0 to 3.
	 */
	public String[] tim() throws IOException, MobileSyncException {
		MSyncTim tim = new MSyncTim(socket);
		tim.execute();
		return tim.getTimeString();
	}

	/**
	 * Resolves fileName inside localDir and throws if the canonical result leaves that folder. For
	 * example, localDir "/a/msync" and name "../x" give "/a/x", which does not start with
	 * "/a/msync/", so an IOException is thrown.
	 */
	private File resolveLocalFile(String localDir, String fileName)
			throws IOException {
		File base = new File(localDir + "/");
		File f = new File(base, fileName);
		String basePath = base.getCanonicalPath();
		// The trailing separator stops a sibling such as "/a/msyncX" from passing as inside
		// "/a/msync".
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!f.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return f;
	}

	/**
	 * Downloads one remote file to localdir under the same name. The stream is closed even when
	 * the transfer throws, and in that case a partial local file can remain.
	 */
	@Override
	public void getFile(String folder, String fileName, String localdir)
			throws IOException, MobileSyncException {
		File f = resolveLocalFile(localdir, fileName);
		// An existing target is deleted only when its parent folder already existed. A new folder
		// cannot contain it.
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		} else {
			if (f.exists()) {
				f.delete();
			}
		}
		OutputStream output = new FileOutputStream(f);
		try {
			MSyncGet get = new MSyncGet(socket, folder, fileName, 2, output);
			get.setListener(getListener());
			get.execute();
			output.flush();
		} finally {
			output.close();
		}
	}

	/**
	 * Copies every field of cosmosObject into Properties and sends it with the command. When
	 * cosmosObject is null, null details are sent.
	 */
	public void sendCustomCmd(String command, CosmosObject cosmosObject)
			throws IOException, MobileSyncException {
		int i;
		Properties l_details = null;
		if (cosmosObject != null) {
			l_details = new Properties();
			int fieldCount = cosmosObject.getFieldCount();
			for (i = 0; i < fieldCount; i++) {
				String pro = cosmosObject.getFieldName(i);
				Object val = cosmosObject.getValue(pro);
				// Properties is a Hashtable and rejects null values, so a null field is sent as an
				// empty string.
				if (val == null) {
					val = "";
				}
				l_details.put(pro, val);
			}

		}
		MSyncCustomMessage cstmMsg = new MSyncCustomMessage(socket, command,
				l_details);
		cstmMsg.execute();

	}

	/**
	 * Like readLine, sendString, readFloat and readInt, this makes a command object with no
	 * command only to use its reader or writer on the current socket.
	 */
	public String readString() throws IOException {
		MSyncCustomMessage cstmMsg = new MSyncCustomMessage(socket, null, null);
		return cstmMsg.readString();
	}

	public String readLine() throws IOException {
		MSyncCustomMessage cstmMsg = new MSyncCustomMessage(socket, null, null);
		return cstmMsg.readLine();
	}

	/**
	 * Downloads a mail file into the mail folder and parses it. Header lines run until the first
	 * empty line, and everything after that line is the body, with each line ending in '\n'. This
	 * method never returns null.
	 */
	public MSyncMessage getMail(String folder, String sourceName)
			throws IOException, MobileSyncException {
		File f = resolveLocalFile(localmail, sourceName);
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		} else {
			if (f.exists()) {
				f.delete();
			}
		}
		OutputStream output = new FileOutputStream(f);
		try {
			MSyncGet get = new MSyncGet(socket, folder, sourceName, 2, output);
			get.setListener(getListener());
			get.execute();
			output.flush();
		} finally {
			output.close();
		}
		String line;
		MSyncMessage msg = new MSyncMessage();
		DataInputStream input = new DataInputStream(new FileInputStream(f));
		try {
			line = input.readLine();
			while ((line != null) && (!line.equals(""))) {
				// After "DATE: ", characters 6 to 15 are the date and 17 to 24 are the time, with
				// the character at 16 skipped. A date that cannot be parsed becomes the current
				// date, and a line shorter than 25 characters throws
				// StringIndexOutOfBoundsException.
				if (line.startsWith("DATE: ")) {
					msg.setMsgDate(CosmosUtils.parseSimpleDateDef(
							line.substring(6, 16), new Date()));
					msg.setMsgTime(line.substring(17, 25));
				} else if (line.startsWith("FROM: ")) {
					msg.setMsgFrom(line.substring(6));
				} else if (line.startsWith("SUBJECT: ")) {
					// The subject, and each body line below, goes through an ISO-8859-1 encoder
					// and is turned back into a String with the platform default charset.
					msg.setMsgSubject(new String(Charset.forName("ISO-8859-1")
							.encode(line.substring(9)).array()));
				}
				line = input.readLine();
			}
			StringBuffer lines = new StringBuffer("");
			line = input.readLine();
			while (line != null) {
				lines.append(new String(Charset.forName("ISO-8859-1")
						.encode(line).array()));
				lines.append('\n');
				line = input.readLine();
			}
			msg.setMsgMessage(lines.toString());
		} finally {
			input.close();
		}
		return msg;
	}

	@Override
	public void deleteFile(String folder, String sourceName)
			throws IOException, MobileSyncException {
		MSyncDel del = new MSyncDel(socket, folder, sourceName, 2);
		del.setListener(getListener());
		del.execute();
	}

	/**
	 * Each file is deleted on the server right after its local copy is written. If a step throws,
	 * the loop stops and the files not yet fetched stay on the server and are not processed.
	 */
	@Override
	public void getAllFiles(String folder, String localDir) throws IOException,
			MobileSyncException {
		String[] lst = list(folder);
		receivedCount = 0;
		if (lst != null) {
			receivedCount = lst.length;
			for (int i = 0; i < receivedCount; i++) {
				getFile(folder, lst[i], localDir);
				deleteFile(folder, lst[i]);
			}
		}
		processReceivedFiles(localDir);
	}

	/**
	 * The order matters. empty.db is applied before unzipping, so an empty.db inside a zip is not
	 * applied in this call. Images and APKs that come out of zips are still moved or installed.
	 * Clearing the cache last makes later reads see the new data.
	 */
	public void processReceivedFiles(String localDir) throws IOException {
		updateDatabase(localDir);
		unzipFiles(localDir);
		moveImageFiles(localDir);
		updateApplication(localDir);
		DBACore.getInstance().clearCache();
	}

	/**
	 * Returns how many messages were inserted into insertTable. Each remote file is deleted only
	 * after its message is inserted.
	 */
	public int getAllMail(String folder, String insertTable) throws IOException, MobileSyncException {
		int result = 0;
		String[] lst = list(folder);
		if (lst != null) {
			MSyncMessage msg;
			for (int i = 0; i < lst.length; i++) {
				msg = getMail(folder, lst[i]);
				if (msg != null) {
					DBACore.getInstance().insertObject(msg, insertTable);
					result++;
					deleteFile(folder, lst[i]);
				}
			}
		}
		return result;
	}

	/**
	 * Passes every .apk file in the folder to the installer with the current activity. The files
	 * are left where they are.
	 */
	private void updateApplication(String localDir) {
		File d = new File(localDir);
		String[] lst = d.list();
		if (lst != null) {
			for (int i = 0; i < lst.length; i++) {
				if (lst[i].endsWith(".apk")) {
					CosmosUtils.installApk(FormControl.getInstance()
							.getCurrentActivity(), d + "/" + lst[i]);
				}
			}
		}
	}

	/**
	 * Connects, logs in with the stored user and password under a fixed terminal label, and says
	 * bye. The outcome comes back as a message, not an exception. SocketException is caught before
	 * the general Exception, so a connection failure gets its own text.
	 */
	@Override
	public String test(String grupo, String servidor, int porta, int timeout,
			int tamBuf) {
		try {
			connect(servidor, porta);
			login(grupo, user, password, "Teste de conex\u00e3o");
			bye();
			return "Teste de conex\u00e3o realizada com sucesso!";
		} catch (MobileSyncException e) {
			return "Erro durante autentica\u00e7\u00e3o: " + e.getMessage();
		} catch (SocketException e) {
			return "Erro durante teste de conex\u00e3o: " + e.getMessage();
		} catch (Exception e) {
			return "Erro durante transmiss\u00e3o: " + e.getMessage();
		}
	}

	public String test() {
		return test(group, server, port, timeout, buffer);
	}

	/**
	 * With the default of 60 seconds, reads time out after 60000 ms and close waits up to 60 s to
	 * flush. A timeout of 0 means reads never time out and close uses a zero linger.
	 */
	@Override
	public void connect(String servidor, int porta) throws UnknownHostException,
			IOException {
		socket = new Socket(servidor, porta);
		socket.setSoTimeout(timeout * 1000);
		socket.setSoLinger(true, timeout);
	}

	public void connect() throws UnknownHostException, IOException {
		connect(server, port);
	}

	@Override
	public void disconnect() throws IOException {
		socket.close();
	}

	/**
	 * Authenticates, then at once asks the server for its clock and stores it in the tim fields. A
	 * part whose text after the fourth character is not a number makes this throw
	 * NumberFormatException.
	 */
	@Override
	public void login(String grupo, String usuario, String senha,
			String terminal) throws IOException, MobileSyncException {
		Log.d("COSMOS.MobileSync", "new MSyncID ");
		MSyncID lid = new MSyncID(socket, grupo, usuario, senha, terminal);
		lid.setListener(getListener());
		lid.setTimeOut(timeout);
		lid.execute();
		String[] dados = tim();
		timDataHora = dados[0];
		timTMZ = Integer.parseInt(dados[1].substring(4));
		timData = Integer.parseInt(dados[2].substring(4));
		timHora = Integer.parseInt(dados[3].substring(4));
	}

	/**
	 * Exceptions are swallowed so that logOff and test can go on with teardown after a failed
	 * goodbye.
	 */
	@Override
	public void bye() {
		MSyncBye bye = new MSyncBye(socket);
		bye.setListener(getListener());
		try {
			bye.execute();
		} catch (Exception e) {

		}
	}

	/**
	 * Shuts down both directions of the socket without closing it. disconnect closes it.
	 */
	public void logOff() throws IOException {
		bye();
		socket.shutdownInput();
		socket.shutdownOutput();
	}

	/**
	 * Numeric, character and ID types map to INTEGER and date and time types to DATETIME. String
	 * pointers and any unlisted type become NVARCHAR(255).
	 */
	private String pdbFieldTypeToSqlType(int type) {
		switch (type) {
		case PdbFieldType.BOOLEAN:
		case PdbFieldType.CHAR: {
			return "NCHAR(1)";
		}
		case PdbFieldType.COORD:
		case PdbFieldType.ERR:
		case PdbFieldType.INT16:
		case PdbFieldType.INT32:
		case PdbFieldType.INT8:
		case PdbFieldType.LOCAL_ID:
		case PdbFieldType.U_INT16:
		case PdbFieldType.U_INT32:
		case PdbFieldType.U_INT8:
		case PdbFieldType.W_CHAR: {
			return "INTEGER";
		}
		case PdbFieldType.FLP_FLOAT: {
			return "NUMERIC(10, 5)";
		}
		case PdbFieldType.FLP_DOUBLE: {
			return "NUMERIC(15, 5)";
		}
		case PdbFieldType.DATE_TYPE:
		case PdbFieldType.TIME_TYPE:
		case PdbFieldType.DATE_TIME_TYPE: {
			return "DATETIME";
		}
		default: {
			return "NVARCHAR(255)";
		}
		}
	}

	/**
	 * For fields NAME (CHAR_PTR) and QTY (INT32) this builds CREATE TABLE T ([NAME] NVARCHAR(255),
	 * [QTY] INTEGER, __recordId INTEGER PRIMARY KEY AUTOINCREMENT, __dirty NCHAR(1)).
	 * AUTOINCREMENT keeps a counter in SQLITE_SEQUENCE, which deleteAllTableRecords resets.
	 */
	private void createTable(PalmDatabase db) {
		SQLiteDatabase sql = DBACore.getInstance().getDb();
		int fieldCount = db.info.getFieldCount();
		String tableName = getTableName(db);
		StringBuilder commandSql = new StringBuilder(256);
		commandSql.append("CREATE TABLE ").append(tableName).append(" (\n");
		for (int i = 0; i < fieldCount; i++) {
			commandSql.append("    [").append(db.info.getPdbField(i).getName())
					.append("] ")
					.append(pdbFieldTypeToSqlType(db.info.getPdbField(i).getType()))
					.append(",\n");
		}
		commandSql
				.append("\n    __recordId INTEGER PRIMARY KEY AUTOINCREMENT,\n    __dirty NCHAR(1)\n)");
		sql.execSQL(commandSql.toString());

	}

	/**
	 * Doubles embedded single quotes, so O'Neil becomes 'O''Neil'.
	 */
	private String quotedStr(String str) {
		return "'" + str.replace("'", "''") + "'";
	}

	/**
	 * Returns the SQL literal for one field. Booleans become 'Y' or 'N', DATE and DATE_TIME become
	 * quoted "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" strings, U_INT16 is left unquoted, and every
	 * other type is quoted from toString().
	 */
	private String ConvertFieldValue(PdbField field) {
		if (field.getType() == PdbFieldType.BOOLEAN) {
			return ((Boolean) field.getValue()).booleanValue() ? "'Y'" : "'N'";
		}
		if (field.getType() == PdbFieldType.DATE_TYPE) {
			return quotedStr(DateFormat.format("yyyy-MM-dd",
					(Date) field.getValue()).toString());
		} else if (field.getType() == PdbFieldType.DATE_TIME_TYPE) {
			return quotedStr(DateFormat.format("yyyy-MM-dd HH:mm:ss",
					(Date) field.getValue()).toString());
		} else if (field.getType() == PdbFieldType.U_INT16) {
			return field.getValue().toString();
		} else {
			return quotedStr(field.getValue().toString());
		}
	}

	/**
	 * Reads its values from db.info, which convertToSql moves with first and next between calls.
	 * Setting __dirty to 'N' marks the row as matching the server. __recordId is not given, so
	 * SQLite assigns a new one.
	 */
	private void convertRecord(PalmDatabase db) {
		SQLiteDatabase sql = DBACore.getInstance().getDb();
		int fieldCount = db.info.getFieldCount();
		String tableName = getTableName(db);
		StringBuilder commandSql = new StringBuilder(256);
		StringBuilder fields = new StringBuilder(128);
		StringBuilder values = new StringBuilder(128);
		commandSql.append("REPLACE INTO ").append(tableName).append(" (\n");
		for (int i = 0; i < fieldCount; i++) {
			fields.append("    [").append(db.info.getPdbField(i).getName())
					.append("],\n");
			values.append("    ")
					.append(ConvertFieldValue(db.info.getPdbField(i)))
					.append(",\n");
		}
		commandSql.append(fields).append("\n    [__dirty]\n) VALUES (\n")
				.append(values).append("\n    'N'\n)");
		String sqlSTR = commandSql.toString();
		if (SysParams.getInstance().DebugMode) {
			Log.i("MSYNC INSERT", sqlSTR.replace("\n", ""));
			try {
				CosmosLogWriter.write(sqlSTR.replace("\n", "").concat("; \n"));
			} catch (Exception e) {

			}
		}
		sql.execSQL(commandSql.toString());
	}

	/**
	 * Only adds columns that are missing, including __dirty. Columns that exist keep their current
	 * type and data.
	 */
	private void updateTable(PalmDatabase db) {
		int fieldCount = db.info.getFieldCount();
		String tableName = getTableName(db);
		for (int i = 0; i < fieldCount; i++) {
			core.createFieldIfNotExists(tableName, db.info.getPdbField(i)
					.getName(),
					pdbFieldTypeToSqlType(db.info.getPdbField(i).getType()));
		}
		core.fieldExists(tableName, "__recordId");
		core.createFieldIfNotExists(tableName, "__dirty", "NCHAR(1)");

	}

	/**
	 * Does nothing if the table does not exist. Otherwise it removes all rows and the table's
	 * SQLITE_SEQUENCE entry, so the next __recordId starts again at 1.
	 */
	private void deleteAllTableRecords(PalmDatabase db) {
		SQLiteDatabase sql = DBACore.getInstance().getDb();
		if (tableExists(db)) {
			String tableName = getTableName(db);
			String commandDeleteRecords = "DELETE FROM " + tableName;
			String commandReseed = "DELETE FROM SQLITE_SEQUENCE WHERE name LIKE "
					+ CosmosUtils.quotedStr(tableName);
			sql.execSQL(commandDeleteRecords);
			sql.execSQL(commandReseed);
		}
	}

	/**
	 * Hyphens are not allowed in unquoted SQL names, so "ab-cd" becomes table "ab_cd".
	 */
	private String getTableName(PalmDatabase db) {
		return db.getName().replace('-', '_');
	}

	/**
	 * LIKE compares ASCII letters without regard to case, so a table that differs from the name
	 * only in case counts as existing.
	 */
	private boolean tableExists(PalmDatabase db) {
		SQLiteDatabase sql = DBACore.getInstance().getDb();
		Cursor c = sql.rawQuery(
				"SELECT * FROM sqlite_master WHERE type = 'table' AND name LIKE '"
						+ getTableName(db) + "'", null);
		int count = c.getCount();
		c.close();
		return (count > 0 ? true : false);
	}

	private void createOrUpdateTable(PalmDatabase db) {
		if (tableExists(db)) {
			updateTable(db);
		} else {
			createTable(db);
		}
	}

	/**
	 * Loads one PDB file into its table inside a transaction that is committed every 500 records.
	 * With 1200 records, commits happen at 500 and 1000, and the last 200 commit at the end. Other
	 * exception types, such as a failed Open, leave the open batch rolled back when the finally
	 * ends it.
	 */
	public void convertToSql(String filePath) throws IOException,
			InvalidPdbFileException {
		SQLiteDatabase sql = DBACore.getInstance().getDb();
		PalmDatabase db = new PalmDatabase(filePath);
		sql.beginTransaction();
		try {
			if (db.isZipped()) {
				setTask("Descompactando " + filePath + "...");
			} else {
				setTask("Carregando " + filePath + "...");
			}
			db.Open();
			short rcnt = db.getRecordCount();
			setProgress(0, rcnt, 0);
			setTask("Convertendo " + db.getName() + "...");
			// Existing rows are removed even when the file has no records. A table that does not
			// exist is then not created.
			deleteAllTableRecords(db);
			if (db.getRecordCount() > 0) {
				createOrUpdateTable(db);
				int i = 0;
				db.first();
				while (!db.eof()) {
					setProgress(0, rcnt, i++);
					convertRecord(db);
					db.next();
					// Commit in batches of 500 records
					if (i % 500 == 0) {
						sql.setTransactionSuccessful();
						sql.endTransaction();
						sql.beginTransaction();
					}
				}
			}
			setProgress(0, rcnt, rcnt);
			setTask("Conclu\u00eddo " + db.getName() + ".");
			sql.setTransactionSuccessful();

		} catch (SQLiteException e) {
			// After a SQL error the table is emptied again and the rethrown exception reaches the
			// caller. The finally still closes the PDB file and ends the transaction.
			setTask("E: " + e.getMessage());
			try {
				// Kept when the transaction ends, as earlier batches may already be committed.
				deleteAllTableRecords(db);
				sql.setTransactionSuccessful();
			} catch (Exception ex) {
				;
			}
			throw e;
		} finally {
			db.Close();
			sql.endTransaction();
		}
	}

	private class TableFieldDef {
		private String name;
		private String typedef;
		private boolean notnull;
		private boolean primaryKey;

		public TableFieldDef(String name, String typedef, boolean notnull,
				boolean primarykey) {
			this.name = name;
			this.typedef = typedef;
			this.notnull = notnull;
			this.primaryKey = primarykey;
		}

		public String getName() {
			return name;
		}

		public String getTypedef() {
			return typedef;
		}

		public boolean isNotnull() {
			return notnull;
		}

		public boolean isPrimaryKey() {
			return primaryKey;
		}

	}

	private TableFieldDef[] listTableFields(String database, String tableName) {
		TableFieldDef[] result = null;
		DBACore dbaCore = DBACore.getInstance();
		SQLiteDatabase d = dbaCore.getDb();
		dbaCore.connectToDatabase();
		Cursor cursor;
		if ((database != null) && (!database.equals(""))) {
			cursor = d.rawQuery(
					"PRAGMA " + database + ".table_info('"
							+ tableName + "')", null);
		} else {
			cursor = d.rawQuery("PRAGMA table_info('" + tableName + "')",
					null);
		}
		try {
			if (cursor.getCount() > 0) {
				result = new TableFieldDef[cursor.getCount()];
			}
			cursor.moveToFirst();
			TableFieldDef tfd;
			int r = 0;
			while (!cursor.isAfterLast()) {
				tfd = new TableFieldDef(cursor.getString(1),
						cursor.getString(2), cursor.getInt(3) == 1, cursor
								.getInt(5) == 1);
				result[r] = tfd;
				cursor.moveToNext();
				r++;
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Runs each CREATE INDEX statement stored for the table in the source schema. The stored SQL
	 * has no schema prefix, so the index is created in the main database.
	 */
	private void copyIndexesFrom(SQLiteDatabase d, String database,
			String tableName, String toTable) {
		StringBuilder sql = new StringBuilder("SELECT name, sql FROM ");
		if (database != null && !database.equals("")) {
			sql.append("\"").append(database).append("\".");
		}
		sql.append("sqlite_master WHERE type = 'index' AND tbl_name = '")
				.append(tableName).append("'");

		Cursor cursor = d.rawQuery(sql.toString(), null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				try {
					d.execSQL(cursor.getString(1));

				} catch (SQLException e) {
					// Se j‡ existir o—ndice, ele ficar‡ da primeira vez...
				}
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * For source columns A and B this runs INSERT INTO "T"("A", "B") SELECT "A", "B" FROM
	 * "tmp"."T". Every source column must therefore exist in the target, which forceFieldsInto
	 * arranges for tables that already existed.
	 */
	private void insertSelect(SQLiteDatabase d, String fromDatabase,
			String fromTable, String toDatabase, String toTable) {
		TableFieldDef[] fields = listTableFields(fromDatabase, fromTable);
		StringBuilder sql = new StringBuilder();

		StringBuilder fieldNames = new StringBuilder();
		for (int f = 0; f < fields.length; f++) {
			fieldNames.append("\"").append(fields[f].getName()).append("\"");
			if (f + 1 < fields.length) {
				fieldNames.append(", ");
			}
		}
		sql.append("INSERT INTO ");
		if ((toDatabase != null) && (!toDatabase.equals(""))) {
			sql.append("\"").append(toDatabase).append("\".");
		}
		sql.append("\"").append(toTable).append("\"(");
		sql.append(fieldNames).append(") SELECT ");
		sql.append(fieldNames).append(" FROM ");
		if ((fromDatabase != null) && (!fromDatabase.equals(""))) {
			sql.append("\"").append(fromDatabase).append("\".");
		}
		sql.append("\"").append(fromTable).append("\"");

		d.execSQL(sql.toString());
	}

	/**
	 * Adds to the table each column from fields that it lacks, with the same declared type and
	 * either PRIMARY KEY or NOT NULL.
	 */
	private void forceFieldsInto(SQLiteDatabase d, String database,
			String tableName, TableFieldDef[] fields) {
		TableFieldDef[] existingFields = listTableFields(database, tableName);
		for (int f1 = 0; f1 < fields.length; f1++) {
			String fieldName = fields[f1].getName();

			int f2 = 0;
			while (f2 < existingFields.length) {
				// SQLite column names ignore case, so a case-insensitive match counts as present.
				if (existingFields[f2].getName().equalsIgnoreCase(fieldName))
					break;
				f2++;
			}
			if (f2 >= existingFields.length) {
				StringBuilder sql = new StringBuilder("ALTER TABLE ");
				if ((database != null) && (!database.equals(""))) {
					sql.append("\"").append(database).append("\".");
				}
				sql.append("\"").append(tableName).append("\"")
						.append(" ADD \"").append(fieldName).append("\" ")
						.append(fields[f1].getTypedef());
				if (fields[f1].isPrimaryKey()) {
					sql.append(" PRIMARY KEY");
				} else {
					if (fields[f1].isNotnull()) {
						sql.append(" NOT NULL");
					}
				}
				d.execSQL(sql.toString());
			}
		}
	}

	/**
	 * Attaches a db3 file as tmp and copies each table whose name does not start with "__". A
	 * missing table is created from the file's own SQL and filled. An existing one gets any
	 * missing columns, then loses all its rows and its autoincrement counter before the file's
	 * rows are copied in.
	 */
	public void mergeDB3(String filePath) throws IOException,
			InvalidPdbFileException {
		DBACore dbaCore = DBACore.getInstance();
		SQLiteDatabase d = dbaCore.getDb();
		dbaCore.connectToDatabase();
		String sqlSTR;
		setTask("Anexando " + filePath + "...");
		// The alias tmp is fixed, and the finally detaches it so the next merge can attach again.
		d.execSQL("ATTACH '" + filePath + "' AS tmp");
		try {
			sqlSTR = new StringBuilder(256)
					.append("SELECT tbl_name, sql FROM tmp.sqlite_master WHERE type = 'table' and substr(name, 1, 2) <> '__'")
					.toString();

			Cursor cursor = d.rawQuery(sqlSTR, null);
			try {
				String tableName, sqlCreate;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (cursor.isNull(0)) {
						tableName = "";
					} else {
						tableName = cursor.getString(0);
					}
					if (cursor.isNull(1)) {
						sqlCreate = "";
					} else {
						sqlCreate = cursor.getString(1);
					}
					// Counts matching tables in the main schema only. A null or 0 result sends the
					// table down the create path.
					Object obj = dbaCore.execScalarSQL("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND tbl_name = '"
							+ tableName + "'");
					if ((obj == null) || (Integer.parseInt(obj.toString()) == 0)) {
						d.execSQL(sqlCreate);
						copyIndexesFrom(d, "tmp", tableName, null);
						d.beginTransaction();
						try {
							insertSelect(d, "tmp", tableName, null, tableName);
							d.setTransactionSuccessful();
						} finally {
							d
									.endTransaction();
						}
					} else {
						// Each table's delete and refill run in their own transaction, so a
						// failure rolls back only that table. Tables merged earlier stay merged.
						forceFieldsInto(d, null, tableName, listTableFields(
								"tmp", tableName));
						copyIndexesFrom(d, "tmp", tableName, null);
						d.beginTransaction();
						try {
							d.execSQL("DELETE FROM " + tableName);
							d.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name LIKE "
									+ CosmosUtils
											.quotedStr(tableName));
							insertSelect(d, "tmp", tableName, null,
									tableName);
							d.setTransactionSuccessful();
						} finally {
							d
									.endTransaction();
						}
					}

					cursor.moveToNext();
				}

			} finally {
				cursor.close();
			}
		} finally {
			setTask("Desnexando " + filePath + "...");
			d.execSQL("DETACH tmp");
		}
	}

	/**
	 * Converts every .pdb file and merges every .db3 file in the folder. A failure is only logged
	 * in debug mode, and the file is deleted either way, so a failed file is not tried again on
	 * the next run. Files with other extensions are not touched.
	 */
	public void convertPdbsToSql(String localDir) throws IOException,
			InvalidPdbFileException {
		File d = new File(localDir);
		String[] lst = d.list();
		if (lst != null) {
			for (int i = 0; i < lst.length; i++) {
				if (lst[i].endsWith(".pdb")) {
					try {
						convertToSql(d + "/" + lst[i]);
					} catch (Exception e) {
						if (SysParams.getInstance().DebugMode)
							Log.e("COSMOS.MSYNC", e.getClass().getName()
									+ " convertendo " + lst[i] + ": "
									+ e.getMessage());
					} finally {
						try {
							new File(d + "/" + lst[i]).delete();
						} catch (Exception e) {
							if (SysParams.getInstance().DebugMode)
								Log.e("COSMOS.MSYNC", e.getClass().getName()
										+ " apagando " + lst[i] + ": "
										+ e.getMessage());
						}
					}

				} else if (lst[i].endsWith(".db3")) {
					try {
						mergeDB3(d + "/" + lst[i]);
					} catch (Exception e) {
						if (SysParams.getInstance().DebugMode)
							Log.e("COSMOS.MSYNC", e.getClass().getName()
									+ " mesclando " + lst[i] + ": "
									+ e.getMessage());
					} finally {
						try {
							new File(d + "/" + lst[i]).delete();
						} catch (Exception e) {
							if (SysParams.getInstance().DebugMode)
								Log.e("COSMOS.MSYNC", e.getClass().getName()
										+ " apagando " + lst[i] + ": "
										+ e.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * The pattern accepts names with no whitespace that end in jpg, jpeg, png, gif or bmp in any
	 * case. For example, "logo.PNG" is moved but "my logo.png" is not. An image already in the img
	 * folder is replaced.
	 */
	public void moveImageFiles(String localDir) {
		File s, t;
		String targetDir = CosmosUtils.getCosmosPath() + "/img";
		File d = new File(localDir);
		String[] lst = d.list();
		if (lst != null) {
			for (int i = 0; i < lst.length; i++) {
				if (lst[i].matches("([^\\s]+(\\.(?i)(jpg|jpeg|png|gif|bmp))$)")) {
					s = new File(localDir + "/" + lst[i]);
					t = new File(targetDir + "/" + lst[i]);
					if (!t.getParentFile().exists()) {
						t.getParentFile().mkdirs();
					} else {
						if (t.exists()) {
							t.delete();
						}
					}
					s.renameTo(t);
				}
			}
		}
	}

	/**
	 * The listing is taken before extraction, so zips that come out of a zip are not extracted in
	 * this call.
	 */
	public void unzipFiles(String localDir) throws IOException {
		File d = new File(localDir);
		String[] lst = d.list();
		if (lst != null) {
			for (int i = 0; i < lst.length; i++) {
				if (lst[i].endsWith(".zip")) {
					try {
						// The zip is deleted even if unzip throws. The exception still propagates,
						// and any later zips in the listing are skipped.
						CosmosUtils.unzip(localDir + "/" + lst[i], localDir);
					} finally {
						new File(localDir + "/" + lst[i]).delete();
					}
				}
			}
		}
	}

	/**
	 * Only a file named exactly empty.db is applied. The listener is passed as progress only when
	 * it implements ProgressListener, and the file is deleted afterwards.
	 */
	public void updateDatabase(String localDir) {
		File d = new File(localDir);
		String[] lst = d.list();
		if (lst != null) {
			for (int i = 0; i < lst.length; i++) {
				if (lst[i].equals("empty.db")) {
					if (listener instanceof ProgressListener) {
						DBACore.getInstance().updateDatabase(
								d + "/" + lst[i],
								(ProgressListener) listener);
					} else {
						DBACore.getInstance().updateDatabase(
								d + "/" + lst[i], null);
					}
					new File(d + "/" + lst[i]).delete();
				}
			}
		}
	}

	/**
	 * Matching ignores case, so "Integer" gives INT32. "text" and any unlisted type fall back to
	 * CHAR_PTR.
	 */
	public int typeToFieldType(String lstType) {
		String type = lstType.toLowerCase();
		if (type.equals("boolean")) {
			return PdbFieldType.BOOLEAN;
		} else if (type.equals("char(1)")) {
			return PdbFieldType.CHAR;
		} else if (type.equals("integer")) {
			return PdbFieldType.INT32;
		} else if (type.equals("string")) {
			return PdbFieldType.CHAR_PTR;
		} else if (type.equals("datetime")) {
			return PdbFieldType.DATE_TIME_TYPE;
		} else if (type.equals("float")) {
			return PdbFieldType.FLP_DOUBLE;
		} else {
			return PdbFieldType.CHAR_PTR;
		}
	}

	/**
	 * Builds the PDB app-info block: "1.0", NUL, the tab-separated column names, NUL, one
	 * character per column holding its field type code, and NUL. For columns ID integer and NAME
	 * string this is "1.0\0ID\tNAME\0" + (char) INT32 + (char) CHAR_PTR + "\0".
	 */
	public byte[] generateDatabaseInfo(SQLiteMetadata sqlMetaData) {
		int colCount;
		int c;
		String names = "";
		String types = "";
		String res;
		colCount = sqlMetaData.getFieldCount();
		if (colCount > 0) {
			for (c = 0; c < colCount; c++) {
				if (c > 0) {
					names += "\t";
				}
				names += sqlMetaData.getFieldName(c);
				types += (char) (typeToFieldType(sqlMetaData.getFieldType(c)));
			}
		}
		res = "1.0" + '\0' + names + '\0' + types + '\0';
		return CosmosUtils.ToByteArray(res, res.length());
	}

	/**
	 * Must equal the bytes writeRow writes for the same row, because convertTableToPdb computes
	 * record offsets from it. For example, a row of integer, string "abc" and datetime gives 4 + 4
	 * + 14 = 22. Strings count their characters plus a NUL, and a null string counts 1.
	 */
	public int getRowSerializedSize(Cursor cursor, SQLiteMetadata sqlMetaData) {
		int colCount;
		int c;
		String type;
		colCount = cursor.getColumnCount();
		int res = 0;
		for (c = 0; c < colCount; c++) {
			type = sqlMetaData.getFieldType(c).toLowerCase();
			if ((type.equals("boolean")) || (type.equals("char(1)"))) {
				res += 1;
			} else if (type.equals("integer")) {
				res += 4;
			} else if (type.equals("string")) {
				res += (cursor.isNull(c) ? 1 : cursor.getString(c).length() + 1);
			} else if (type.equals("text")) {
				res += (cursor.isNull(c) ? 1 : cursor.getString(c).length() + 1);
			} else if (type.equals("datetime")) {
				res += 14;
			} else if (type.equals("float")) {
				res += 8;
			} else {
				res += (cursor.isNull(c) ? 1 : cursor.getString(c).length() + 1);
			}
		}
		return res;
	}

	/**
	 * Writes the columns in cursor order and uses the metadata type at the same index. Both come
	 * from SELECT * on the same table, so the order matches.
	 */
	public void writeRow(Cursor cursor, PdbDataWriter writer,
			SQLiteMetadata sqlMetaData) throws IOException {
		int colCount;
		int c;
		String type;
		colCount = cursor.getColumnCount();

		for (c = 0; c < colCount; c++) {
			type = sqlMetaData.getFieldType(c).toLowerCase();
			// A null value is false. "y", "true" and "s" in any case are true, "0", "n" and
			// "false" are false, and anything else, such as "1", is true.
			if ((type.equals("boolean"))) {
				writer.writeBoolean(!cursor.isNull(c) ? ((cursor.getString(c)
						.equalsIgnoreCase("y")) ? true
						: (cursor.getString(c).equalsIgnoreCase("true")) ? true
								: (cursor.getString(c).equalsIgnoreCase("s")) ? true
										: (cursor.getString(c)
												.matches("(?i)0|n|false")) ? false
												: true) : false);
			} else if (type.equals("char(1)")) {
				writer.writeByte((byte) (cursor.isNull(c) ? 0 : cursor
						.getString(c).charAt(0)));
			} else if (type.equals("integer")) {
				writer.writeInverted(cursor.isNull(c) ? 0 : cursor.getInt(c));
			} else if (type.equals("float")) {
				writer
						.writeInverted(cursor.isNull(c) ? 0.0 : cursor
								.getDouble(c));
			} else if (type.equals("datetime")) {
				Date date = new Date();
				if (!cursor.isNull(c)) {
					date = CosmosUtils.parseDateDef(cursor.getString(c),
							new Date());
				} else {
					// Date.setYear counts from 1900, so a null datetime is written as 1900-01-01
					// 00:00:00.
					date.setDate(1);
					date.setMonth(0);
					date.setYear(0);
					date.setHours(0);
					date.setMinutes(0);
					date.setSeconds(0);
				}
				writer.writeDateTime(date);
			} else {
				String val = (cursor.isNull(c) ? "\0" : cursor.getString(c)
						+ "\0");
				writer.writeBytes(val);
			}
		}
	}

	/**
	 * Builds the same query as convertTableToPdb. For example, dirty true and WhereC "X=1" give
	 * SELECT * FROM T WHERE __dirty = 'Y' AND X=1. It returns true when at least one row matches.
	 */
	public boolean verifyDataSend(String tabela, boolean dirty, String WhereC) {

		String sql;
		String dirtySql = "";
		if (dirty) {
			dirtySql = " WHERE __dirty = 'Y'";
		}
		sql = "SELECT * FROM " + tabela;
		if (WhereC != null && !WhereC.equals("")) {
			if (dirty) {
				sql = sql.concat(dirtySql + " AND " + WhereC);
			} else {
				sql = sql.concat(" WHERE " + WhereC);
			}
		} else {
			sql = sql.concat(dirtySql);
		}

		Cursor cursor = DBACore.getInstance().openQuery(sql);

		try {
			if (cursor.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			cursor.close();
		}

	}

	/**
	 * Writes the rows that match a query on the table as a PDB file in two passes over the cursor.
	 * The first pass stores each record's size so recalculateOffsets can place the records. Then
	 * come the header, the record list, a 2-byte gap, the app info and the row data, in the same
	 * row order.
	 */
	public void convertTableToPdb(String tabela, String filePath,
			boolean dirty, String WhereC) throws IOException {

		SQLiteDatabase d = DBACore.getInstance().getDb();
		SQLiteMetadata sqlMetaData = DBACore.getInstance().getMetadata(tabela);
		PalmDatabase db = new PalmDatabase(filePath);
		Cursor cursor = null;
		String sql;
		String dirtySql = "";
		if (dirty) {
			dirtySql = " WHERE __dirty = 'Y'";
		}
		sql = "SELECT * FROM " + tabela;
		if (WhereC != null && !WhereC.equals("")) {
			if (dirty) {
				sql = sql.concat(dirtySql + " AND " + WhereC);
			} else {
				sql = sql.concat(" WHERE " + WhereC);
			}
		} else {
			sql = sql.concat(dirtySql);
		}

		cursor = d.rawQuery(sql, null);
		cursor.close();
		try {
			setProgress(0, 1, 0);
			setTask("Abrindo " + tabela + "...");
			cursor = d.rawQuery(sql, null);
			setProgress(0, 1, 0);
			setTask("Preparando " + filePath + "...");
			Date l_now = new Date();
			db.setHeader(new PdbHeader());
			db.appInfo = generateDatabaseInfo(sqlMetaData);
			db.sortInfo = null;
			db.setName(tabela);
			db.getHeader().setType("data");
			db.getHeader().setCreator("mars");
			db.getHeader().setCreationDate(PdbHeader.DateTimeToInt(l_now));
			db.getHeader().setModificationDate(
					PdbHeader.DateTimeToInt(l_now));
			// The record count is stored as a short, and it sets the size of both loops below.
			db.setRecordCount((short) cursor.getCount());
			File f = new File(filePath);
			f.getParentFile().mkdirs();
			PdbDataWriter writer = new PdbDataWriter(
					new FileOutputStream(f));
			try {
				short lcnt = db.getRecordCount();
				cursor.moveToFirst();
				for (int c = 0; c < lcnt; c++) {
					db.recordList[c] = new PdbRecord();
					db.recordList[c].uniqueID = c;
					db.recordList[c].size = getRowSerializedSize(cursor,
							sqlMetaData);
					setProgress(0, lcnt, c);
					cursor.moveToNext();
				}
				setTask("Gravando " + db.getName() + "...");
				setProgress(0, lcnt, 0);
				// The offsets must be known before the header and record list are written, which
				// is why sizes are computed before any row data.
				db.recalculateOffsets();
				writer.write(db.getHeader());
				for (int c = 0; c < lcnt; c++) {
					writer.write(db.recordList[c]);
				}
				writer.skip(2); // padding, obviamente
				if (db.appInfo != null) {
					writer.write(db.appInfo);
				}
				if (db.sortInfo != null) {
					writer.write(db.sortInfo);
				}
				cursor.moveToFirst();
				for (int c = 0; c < lcnt; c++) {
					writeRow(cursor, writer, sqlMetaData);
					setProgress(0, lcnt, c);
					cursor.moveToNext();
				}
				setProgress(0, lcnt, lcnt);
				setTask("Concluindo " + db.getName() + ".");
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			setTask("E: " + e.getMessage());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The remote name is only the file's base name, so a local path such as "/x/y/T.pdb" is
	 * uploaded as "T.pdb".
	 */
	@Override
	public void putFile(String folder, String sourceName) throws IOException,
			MobileSyncException {
		File f = new File(sourceName);
		MSyncPut put = new MSyncPut(socket, folder, f.getName(), true, 1, f);
		put.execute();
	}

	/**
	 * A temporary table gets "#" before the extension, so table CLI becomes "CLI#.pdb". The path
	 * is relative and resolves against the process working directory.
	 */
	public void sendTable(String folder, String tableName, boolean tempTable)
			throws IOException, MobileSyncException {
		putFile(folder, tableName + (tempTable ? "#" : "") + ".pdb");
	}

	public void putAllFiles(String folder, boolean deleteAfterSession)
			throws IOException, MobileSyncException {
		putAllFiles(localhhtopc, folder, deleteAfterSession);
	}

	/**
	 * Uploads every entry of the folder. When deleteAfterSession is set, each one is deleted after
	 * its own upload returns. An exception stops the loop and leaves the remaining files in place.
	 */
	@Override
	public void putAllFiles(String localDir, String folder,
			boolean deleteAfterSession) throws IOException,
			MobileSyncException {

		File d = new File(localDir);
		String[] lst = d.list();
		if (lst != null) {
			for (int i = 0; i < lst.length; i++) {
				putFile(folder, localDir + "/" + lst[i]);
				if (deleteAfterSession) {
					new File(localDir + "/" + lst[i]).delete();
				}
			}
		}
	}

	public void sendTables(String folder, String tableNames[],
			boolean tempTable) {
		// Not implemented
	}

	/**
	 * Brings the object back to the no-error state, which setLastErrorIfNotSetted recognizes as
	 * code 0.
	 */
	public void clearErrors() {
		lastError = "";
		lastErrorCode = 0;
	}

	public String getLastError() {
		return lastError;
	}

	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	public void setLastError(String lastError, int lastErrorCode) {
		this.lastError = lastError;
		this.lastErrorCode = lastErrorCode;
	}

	/**
	 * An error that was stored with code 0 still counts as unset and can be overwritten.
	 */
	public void setLastErrorIfNotSetted(String lastError, int lastErrorCode) {
		if (this.lastErrorCode == 0) { // Mantem o erro anterior
			this.lastError = lastError;
			this.lastErrorCode = lastErrorCode;

		}
	}

	public int getLastErrorCode() {
		return lastErrorCode;
	}

	public void setLastErrorCode(int lastErrorCode) {
		this.lastErrorCode = lastErrorCode;
	}

	/**
	 * Writes the line directly on the current socket with no command around it.
	 */
	public void sendString(String line) throws IOException {
		MSyncCustomMessage cstmMsg = new MSyncCustomMessage(socket, null, null);
		cstmMsg.writeString(line);
	}

	public double readFloat() throws IOException {
		MSyncCustomMessage cstmMsg = new MSyncCustomMessage(socket, null, null);
		return cstmMsg.readFloat();
	}

	public int readInt() throws IOException {
		MSyncCustomMessage cstmMsg = new MSyncCustomMessage(socket, null, null);
		return cstmMsg.readInt();
	}

}
