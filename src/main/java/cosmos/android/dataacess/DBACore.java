/*
 * Singleton access layer over the SQLite file at DATA_DB_PATH. It turns rows of the core_* tables
 * into UI definitions (forms, commands, components, filters, images, tables and fields), and it
 * offers generic record reads and writes, lookups, sequences, sync settings, event scripts and
 * tasks. Most methods first call connectToDatabase, which reopens the handle when it is null or
 * closed, so they keep working after updateDatabase or swapDatabase has closed it. The row count
 * of almost every cursor goes to checkMemory, which asks SQLite to release memory once enough rows
 * have been read. Scripts and event script lists are cached in one shared map, and swapDatabase or
 * clearCache empties it.
 */
package cosmos.android.dataacess;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import cosmos.android.CosmosUtils;
import cosmos.android.ProgressListener;
import cosmos.android.msync.FormMSyncConfig;
import cosmos.android.scrim.CosmosScript;
import cosmos.android.scrim.ScrVar;
import cosmos.android.scrim.SysParams;
import cosmos.android.service.CosmosTask;
import cosmos.android.service.CosmosUserTask;
import cosmos.android.ui.CosmosBaseForm;
import cosmos.android.ui.CosmosCommand;
import cosmos.android.ui.CosmosEvent;
import cosmos.android.ui.CosmosFormType;
import cosmos.android.ui.CosmosImage;
import cosmos.android.ui.FormCanvas;
import cosmos.android.ui.FormCommands;
import cosmos.android.ui.FormComponents;
import cosmos.android.ui.FormControl;
import cosmos.android.ui.FormDetails;
import cosmos.android.ui.FormList;
import cosmos.android.ui.FormWeb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper for its constructor, but queries run on a handle opened directly with
 * SQLiteDatabase.openDatabase in connectToDatabase.
 */
public class DBACore extends SQLiteOpenHelper {
	/**
	 * Row count that checkMemory accumulates before it calls releaseMemory.
	 */
	private static final int NUMBER_OF_ROWS_TO_RELEASE = 256;
	private static String db_filename = "data.db";
	/**
	 * Resolved once when the class loads, so every open, swap and update targets this same file.
	 */
	private static String DATA_DB_PATH = CosmosUtils.getCosmosDataDBPath();
	/**
	 * Created on the first getInstance call and reused by every later caller.
	 */
	private static DBACore instance = null;
	/**
	 * When true, getEventScripts stores each result under an "Event." key in FCache.
	 */
	private boolean FCacheEvents = true;
	/**
	 * When true, loadScript(String) stores each loaded script under a "ScrName." key in FCache.
	 */
	private boolean FCacheScripts = true;
	/**
	 * Null until connectToDatabase first runs, and reset to null by disconnectDatabase;
	 * updateDatabase and swapDatabase close it without clearing it, and connectToDatabase then
	 * sees it closed and reopens it.
	 */
	private SQLiteDatabase db;

	/**
	 * Static, so rows counted by any query add to one running total.
	 */
	private static int rowcount = 0;

	private boolean connected = false;

	/**
	 * Holds both caches in one map, told apart by key prefix: scripts by name and event script
	 * arrays by event, form and object.
	 */
	private HashMap<String, Object> FCache = new HashMap<String, Object>();

	/**
	 * Turns updater callbacks into Messages for progressHandler, so the UI work happens on the
	 * Looper that progressHandler was bound to rather than on the thread doing the update.
	 */
	class UpdateProgressListener implements ProgressListener {

		/**
		 * Values of Message.what; progressHandler has no branch for MESSAGE, so text messages
		 * reach only the base handleMessage.
		 */
		public static final int START = 0;
		public static final int FINISH = 1;
		public static final int MESSAGE = 2;
		public static final int PROGRESS = 3;

		@Override
		public void onStart() {
			Message msg = new Message();
			msg.what = START;
			progressHandler.sendMessage(msg);
		}

		@Override
		public void onFinish() {
			Message msg = new Message();
			msg.what = FINISH;
			progressHandler.sendMessage(msg);
		}

		@Override
		public void onMessage(String msg) {
			Message m = new Message();
			m.what = MESSAGE;
			m.obj = msg;
			progressHandler.sendMessage(m);
		}

		@Override
		public void onProgress(int current, int total) {
			Message m = new Message();
			m.what = PROGRESS;
			m.arg1 = current;
			m.arg2 = total;
			progressHandler.sendMessage(m);
		}

	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructed this DBACore.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each message goes to whatever activity is current when it is handled, not when it
			// was sent.
			Activity activity = FormControl.getInstance().getCurrentActivity();
			switch (msg.what) {
			case UpdateProgressListener.START:
				activity.setProgressBarVisibility(true);
				break;
			case UpdateProgressListener.FINISH:
				// Reopens the database that updateDatabase closed before the progress bar is
				// hidden, so later queries see the updated file.
				connectToDatabase();
				activity.setProgressBarVisibility(false);
				break;
			case UpdateProgressListener.PROGRESS:
				// Converts to a percentage with integer math; for example current 30 of total 120
				// gives 3000 / 120 = 25, and total must not be zero.
				activity.setProgress((msg.arg1 * 100 / msg.arg2));
				break;
			}
			super.handleMessage(msg);
		}
	};

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {

			super(context, db_filename, null, 1);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Closes the live handle, then runs an updater built from the live file path and the given
	 * path. A null listener gets an UpdateProgressListener, whose FINISH reopens the database;
	 * with a caller's own listener the next method that calls connectToDatabase reopens it.
	 */
	public void updateDatabase(String path, ProgressListener l) {
		// Must precede the update so that no open handle remains on the live file while the
		// updater works on it.
		db.close();
		SQLiteDatabaseUpdater updater = new SQLiteDatabaseUpdater(
				DATA_DB_PATH, path);
		updater.setProgressListener(l == null ? new UpdateProgressListener()
				: l);		
		// Called directly, so it runs on the caller's thread before this method returns.
		updater.run();
	}

	/**
	 * Installs db/<newDBName>.db as the live database and keeps the current file as
	 * db/<oldDBName>.db. The steps run in this order: delete a stale backup, close, rename live to
	 * backup, put the replacement in place, and on failure rename the backup back. The connection
	 * is reopened in every case, and the UI restarts at the init form only when the swap succeeds.
	 */
	public void swapDatabase(String newDBName, String oldDBName)
			throws Exception {

		// An empty backup name falls back to "old", so the backup lands at db/old.db; a null name
		// throws before anything is touched.
		if (oldDBName.equals("")) {
			oldDBName = "old";
		}

		String fullAbsolutePath = CosmosUtils.getFullPath("db/" + newDBName
				+ ".db");
		String oldFullAbsolutePath = CosmosUtils.getFullPath("db/"
				+ oldDBName + ".db");
		String emptyDB = CosmosUtils.getFullPath("db/empty.db");
		File newDBFile = new File(fullAbsolutePath);
		File oldDBFile = new File(oldFullAbsolutePath);
		File file = new File(DATA_DB_PATH);
		File emptyDBFile = new File(emptyDB);

		// The previous backup is removed first so the rename below has a free target; if the
		// delete fails, the method stops while the live database is still open and unchanged.
		if (oldDBFile.exists()) {
			if (!oldDBFile.delete()) {
				throw new IOException(
						"Nao foi possivel possivel excluir a base anterior existente: "
								+ oldFullAbsolutePath);
			}
		}

		// Closed before any rename so the live file has no open handle while it is moved.
		db.close();

		try {

			// Once this rename succeeds, DATA_DB_PATH is empty until one of the three sources
			// below fills it.
			if (!file.renameTo(oldDBFile)) {
				throw new IOException(
						"Nao foi possivel renomear a base \""
								+ DATA_DB_PATH
								+ "\" para \"" + oldFullAbsolutePath + "\".");
			}

			try {

				// The replacement comes from the named file when it exists, otherwise from a copy
				// of db/empty.db, and otherwise from the application assets.
				if (newDBFile.exists()) {
					if (!newDBFile.renameTo(file)) {
						throw new IOException("Nao foi possivel renomear a base \""
								+ fullAbsolutePath
								+ "\" para \"" + DATA_DB_PATH + "\".");
					}
				} else if (emptyDBFile.exists()) {
					try {
						CosmosUtils.copyFile(emptyDB, DATA_DB_PATH, true,
								true);
					} catch (Exception e) {
						throw new IOException(
								"Nao foi possivel copiar a base \""
										+ emptyDB + "\" para \""
										+ DATA_DB_PATH + "\".");
					}
				} else {
					CosmosUtils.copyDataFromAssetsToAppDir();
				}

				// Cached scripts and event lists were read from the previous file, so they are
				// dropped once the new one is in place.
				FCache.clear();

			} catch (Exception e) {
				// Rollback: moves the backup back to the live path; if that rename fails, the
				// restore error is thrown instead of the original cause.
				if (!oldDBFile.renameTo(file)) {
					throw new IOException(
							"Nao foi possivel restarurar a base \""
									+ oldFullAbsolutePath
									+ "\" para \""
									+ DATA_DB_PATH + "\".");
				} else {
					throw e;
				}
			}

		} finally {
			// Runs on success and failure alike, reopening whichever file now sits at
			// DATA_DB_PATH, which also brings it through checkNewFields.
			connectToDatabase();
		}

		
		// Reached only when no exception was thrown above.
		final Activity form = FormControl.getInstance().getCurrentActivity();
		
		// The activity calls are posted to the UI thread so this method can be called from any
		// thread.
		form.runOnUiThread(new Runnable(){

			@Override
			public void run() {
                form.finish();
				FormControl.getInstance().goToInitForm();
				
			}
			
		});
		
	}

	/**
	 * Each statement uses IF NOT EXISTS, so running this on every construction adds nothing once
	 * the indexes exist. The indexed columns are the ones the loaders below filter or look up by:
	 * form id for commands, components, events and filters, table id for fields, and id or name
	 * for scripts and tasks.
	 */
	private void createCoreIndexes() {
		// Criando indices de acesso ao banco e performace basica dos objetos
		// principais de interface
		execSQL("CREATE INDEX IF NOT EXISTS idx_core_commands_form ON core_commands(idForm)");
		execSQL("CREATE INDEX IF NOT EXISTS idx_core_component_form ON core_component(formId)");
		execSQL("CREATE INDEX IF NOT EXISTS idx_core_event_form ON core_event(form_id)");
		execSQL("CREATE INDEX IF NOT EXISTS idx_core_fields_table ON core_fields(table_id)");
		execSQL("CREATE INDEX IF NOT EXISTS idx_core_filter_form ON core_filter(form_id)");
		execSQL("CREATE INDEX IF NOT EXISTS pk_core_scripts ON core_scripts(id)");
		execSQL("CREATE INDEX IF NOT EXISTS idx_core_scripts_name ON core_scripts(name)");
		execSQL("CREATE INDEX IF NOT EXISTS pk_core_task ON core_task(id)");
	}

	/**
	 * Returns the one shared instance, building it on first use.
	 */
	public static DBACore getInstance() {
		if (instance == null) {
			instance = new DBACore();
		}
		return instance;
	}

	/**
	 * Uses the main activity as the helper's Context together with the short file name.
	 */
	private DBACore() {
		super(FormControl.getMainActivity(), db_filename, null, 1);

		// The first execSQL call here opens the connection, so the instance is connected as soon
		// as it is built.
		createCoreIndexes();
	}

	/**
	 * Adds the rows to the running total and releases memory once it reaches 256; for example 200
	 * rows then 100 rows makes 300, which triggers a release and resets the count to 0 rather than
	 * 44.
	 */
	private void checkMemory(int rows) {
		rowcount += rows;
		if (rowcount >= NUMBER_OF_ROWS_TO_RELEASE) {
			releaseMemory();
			rowcount = 0;
		}
	}

	/**
	 * Asks SQLite to free what it can and, in debug mode, logs how many bytes were freed.
	 */
	public void releaseMemory() {
		int released;

		released = SQLiteDatabase.releaseMemory();

		if (SysParams.getInstance().DebugMode)
			Log.i("COSMOS.SQLITE", "Liberando " + released
					+ " bytes de mem\ufffdria");
	}

	/**
	 * Reads the core_forms row for id and fills the form from its columns by position (0 title, 1
	 * table_name, 2 btExit, 3 btDetails, 4 formType, 5 table_id, 6 image_id, 7 layout, 8 styles).
	 * An unknown id leaves the form untouched. Layout and styles are set for every type, and the
	 * rest depends on formType.
	 */
	public void loadForm(CosmosBaseForm form, int id, Activity activity) {
		StringBuilder sql = new StringBuilder(256);
		sql.append(
				"SELECT title, table_name, btExit, btDetails, formType, table_id, image_id, layout, styles FROM core_forms WHERE id = ")
				.append(id);

		// Connecting here also runs checkNewFields, which makes sure column 8 (styles) exists
		// before it is read.
		connectToDatabase();

		Cursor rs = db.rawQuery(sql.toString(), null);

		try {
			if (rs.getCount() > 0) {
				checkMemory(rs.getCount());
				rs.moveToFirst();
				int formType = rs.getInt(4);

				// A NULL layout becomes 0.
				form.setLayout(rs.isNull(7) ? 0 : rs.getInt(7));
				form.setStyles(rs.getString(8));

				switch (formType) {
				case CosmosFormType.ftList:
					form.setId(id);
					// A FormDetails built from a list definition only gets its exit button; title,
					// table and children are not loaded here.
					if (form instanceof FormDetails) {
						form.setBtExit(true);
					} else {
						form.setTitle(rs.getString(0));
						form.setFormType(CosmosFormType.ftList);
						// Only an explicit 0 hides the exit button; NULL gives true, 0 gives false
						// and 2 gives true.
						form.setBtExit(rs.isNull(2) || (rs.getInt(2)!=0));
						

						if (!rs.isNull(3)) {
							((FormList) form).setBtDetails(rs.getInt(3) == 1);
						} else {
							((FormList) form).setBtDetails(false);
						}
						((FormList) form).setBtDetails(rs.isNull(3)
								|| (rs.getInt(3) != 0));

						// The background image is optional; image_id NULL leaves the form without
						// one.
						if (!rs.isNull(6)) {
							form.setBackImage(loadImage(rs.getInt(6)));
							form.updateImage();
						}

						((FormList) form).setTableId(rs.isNull(5) ? 0 : rs
								.getInt(5));
						
						// The FormBeforeLoadData event runs synchronously before the grid,
						// components, commands and filters are loaded.
						if(form.hasEvents(CosmosEvent.FormBeforeLoadData)){
							form.executeSyncEvent(CosmosEvent.FormBeforeLoadData);
						}

						// Must come before loadFiltersToForm, because it sets the form's table and
						// the filter loader reads fields from that table.
						loadGridToForm((FormList) form);
						loadComponentsToForm((FormComponents) form);
						loadCommandsToForm((FormList) form);
						loadFiltersToForm((FormList) form);
					}
					break;

				// No extra columns are read for this type beyond layout and styles.
				case CosmosFormType.ftDetails:
					break;

				// For web forms the table_name column (index 1) holds the URL passed to setURL.
				case CosmosFormType.ftWeb:
					form.setId(id);
					form.setTitle(rs.getString(0));
					form.setFormType(CosmosFormType.ftWeb);
					((FormWeb) form).setURL(rs.getString(1));
					form.setBtExit(
							rs.isNull(2) || (rs.getInt(2) !=0));
					loadCommandsToForm((FormCommands) form);
					loadComponentsToForm((FormComponents) form);
					break;

				case CosmosFormType.ftCommands:
					form.setId(id);
					form.setTitle(rs.getString(0));
					form.setFormType(CosmosFormType.ftCommands);
					form.setBtExit(
							rs.isNull(2) || (rs.getInt(2) !=0));

					if (!rs.isNull(6)) {
						form.setBackImage(loadImage(rs.getInt(6)));
						form.updateImage();
					}
					loadCommandsToForm((FormCommands) form);
					break;

				case CosmosFormType.ftComponents:
					form.setId(id);
					form.setTitle(rs.getString(0));
					form.setFormType(CosmosFormType.ftComponents);
					form.setBtExit(
							rs.isNull(2) || (rs.getInt(2) !=0));

					if (!rs.isNull(6)) {
						form.setBackImage(loadImage(rs.getInt(6)));
						form.updateImage();
					}
					loadCommandsToForm((FormCommands) form);
					loadComponentsToForm((FormComponents) form);
					break;

				case CosmosFormType.ftCanvas:
					form.setId(id);
					form.setTitle(rs.getString(0));
					form.setFormType(CosmosFormType.ftCanvas);
					form.setBtExit(
							rs.isNull(2) || (rs.getInt(2) !=0));

					loadComponentsToForm((FormComponents) form);
					loadCommandsToForm((FormCommands) form);
					break;

				// Sync configuration forms take only their id and title from the row.
				case CosmosFormType.ftMSyncConfig:
					form.setId(id);
					form.setTitle(rs.getString(0));
					break;
				}
			}
		} finally {
			// Closed in finally so the cursor is released even when a setter or child loader
			// throws.
			rs.close();
		}
	}

	/**
	 * Runs a query that can return no rows, WHERE 1 <> 1, yet still carries the table's column
	 * names, so getColumnIndex shows whether the column exists (-1 when it does not). It does not
	 * open the connection itself and relies on db already being open, as it is when checkNewFields
	 * calls it.
	 */
	public boolean fieldExists(String tableName, String fieldName) {
		StringBuilder sql = new StringBuilder(80);
		sql.append("SELECT * FROM ").append(tableName)
				.append(" WHERE 1 <> 1");
		Cursor rs = db.rawQuery(sql.toString(), null);
		int fldIdx = rs.getColumnIndex(fieldName);
		rs.close();
		return fldIdx >= 0;
	}

	/**
	 * Issues ALTER TABLE ... ADD [name] type; the brackets let names that clash with SQL keywords
	 * be used.
	 */
	public void createField(String tableName, String fieldName,
			String fieldType) {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE ").append(tableName).append(" ADD [")
				.append(fieldName).append("] ").append(fieldType);
		db.execSQL(sql.toString());
	}

	/**
	 * Checks first so the ALTER runs only once per column.
	 */
	public void createFieldIfNotExists(String tableName, String fieldName,
			String fieldType) {
		if (!fieldExists(tableName, fieldName)) {
			createField(tableName, fieldName, fieldType);
		}
	}

	/**
	 * Closes the handle if open and drops it, so the next connectToDatabase opens the file afresh.
	 */
	public void disconnectDatabase() {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
			db = null;
		}
	}

	/**
	 * Opens only when there is no handle or it is closed, so repeated calls cost little.
	 * NO_LOCALIZED_COLLATORS opens the file without setting up localized collators. checkNewFields
	 * runs on each fresh open, which covers files swapped or updated in while the app runs.
	 */
	public void connectToDatabase() {
		if (db == null || !db.isOpen()) {
			db = SQLiteDatabase.openDatabase(DATA_DB_PATH, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			checkNewFields();
		}
		connected = true;
	}

	/**
	 * Called on each fresh open; any other column that the loaders need on older files would
	 * belong here.
	 */
	private void checkNewFields() {
		// Adds fields missing from older databases
		createFieldIfNotExists("core_forms", "styles", "text");
	}


	/**
	 * Loads the form's core_commands rows in priority order and adds each one to the form. NULL
	 * integers become 0 and NULL strings become "". If a setter throws, the error is swallowed and
	 * the partly filled command is still added.
	 */
	private void loadCommandsToForm(FormCommands form) {
		StringBuilder sql = new StringBuilder(256);

		sql.append(
				"SELECT id, priority, name, shortName, description, ")
				.append("tipo, beforeScript, afterScript, onScript, ")
				.append("idFormToGo, params ")
				.append("FROM core_commands WHERE idForm = ")
				.append(form.getId()).append(" ORDER BY priority");

		connectToDatabase();
		Cursor rs = db.rawQuery(sql.toString(), null);

		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				CosmosCommand command = new CosmosCommand();
				try {

					command.setId(rs.isNull(0) ? 0 : rs.getInt(0));
					command.setIdForm(form.getId());
					command.setPriority(rs.isNull(1) ? 0 : rs.getInt(1));
					command.setName(rs.isNull(2) ? "" : rs.getString(2));
					command.setShortName(rs.isNull(3) ? "" : rs.getString(3));
					command.setDescription(rs.isNull(4) ? "" : rs.getString(4));
					command.setTipo(rs.isNull(5) ? 0 : rs.getInt(5));
					command.setBeforeScript(rs.isNull(6) ? "" : rs.getString(6));
					command.setAfterScript(rs.isNull(7) ? "" : rs.getString(7));
					command.setOnScript(rs.isNull(8) ? "" : rs.getString(8));
					command.setIdFormToGo(rs.isNull(9) ? 0 : rs.getInt(9));
					command.setParams(rs.isNull(10) ? "" : rs.getString(10));

				} catch (Exception e) {
					
				}
				form.addCommand(command, false);
				rs.moveToNext();
			}
		} finally {
			rs.close();
		}
	}

	/**
	 * Loads core_filter rows in pos order. When a filter's field has a lookup table, its options
	 * are replaced with lookup pairs sorted by display value. The form's table must already be
	 * set, as loadForm ensures by loading the grid first. An exception leaves the filter partly
	 * filled, but it is still added.
	 */
	private void loadFiltersToForm(FormList cmd) {
		StringBuilder sql = new StringBuilder(256);
		sql.append(
				"SELECT id, form_id, field_id, filter_type, ")
				.append("cmp_type, cmp_label, init_val, options, ")
				.append("pos, op_compare ")
				.append("FROM core_filter WHERE form_id = ")
				.append(cmd.getId()).append(" ORDER BY pos");

		connectToDatabase();
		Cursor rs = db.rawQuery(sql.toString(), null);

		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();
			while (!rs.isAfterLast()) {
				CosmosFilter filter = new CosmosFilter();
				try {

					filter.setId(rs.isNull(0) ? 0 : rs.getInt(0));
					filter.setFormId(cmd.getId());
					filter.setFieldId(rs.isNull(2) ? 0 : rs.getInt(2));
					filter.setFilterType(rs.isNull(3) ? 0 : rs.getInt(3));
					filter.setCmpType(rs.isNull(4) ? 0 : rs.getInt(4));
					filter.setCmpLabel(rs.isNull(5) ? "" : rs.getString(5));
					filter.setInitVal(rs.isNull(6) ? "" : rs.getString(6));
					filter.setOptions(rs.isNull(7) ? "" : rs.getString(7));
					filter.setPos(rs.isNull(8) ? 0 : rs.getInt(8));
					filter.setOpCompare(rs.isNull(9) ? "" : rs.getString(9));

					CosmosField field = cmd.getTable().getFieldById(
							filter.getFieldId());

					if (field != null) {
						// An empty lookup table name means a plain field, and the options stored
						// in the row are kept.
						if (!field.getLookupTable().equals("")) {
							// load options from the lookup table
							filter.setOptions(generateOrderedLookupOptions(field));
						}
					}

				} catch (Exception e) {
					
				}
				cmd.addFilter(filter);
				rs.moveToNext();
			}
		} finally {
			rs.close();
		}
	}

	/**
	 * Returns the script with this name, from FCache when caching is on and the key is present,
	 * otherwise from core_scripts. Only the first matching row is used. No match returns null, and
	 * nothing is cached for it, so a later call queries again. The cached object is the same
	 * instance handed to every caller.
	 */
	public CosmosScript loadScript(String scr_name) {

		CosmosScript scr = null;

		// Keys look like "ScrName.<name>"; for example a script named init is stored under
		// "ScrName.init".
		if (FCacheScripts && FCache.containsKey(("ScrName." + scr_name))) {
			scr = (CosmosScript) FCache.get("ScrName." + scr_name);
		}

		if (scr == null) {

			String sql = "SELECT id, language, script FROM core_scripts WHERE name = ?";

			connectToDatabase();
			Cursor rs = db.rawQuery(sql, new String[] { String.valueOf(scr_name) });

			try {
				checkMemory(rs.getCount());
				rs.moveToFirst();

				while (!rs.isAfterLast()) {
					scr = new CosmosScript();
					try {
						scr.setName(scr_name);
						scr.setId((rs.isNull(0) ? 0 : rs.getInt(0)));
						scr.setLanguage((rs.isNull(1) ? "" : rs.getString(1)));
						scr.setScript((rs.isNull(2) ? "" : rs.getString(2)));
					} catch (Exception e) {
					}

					if (FCacheScripts) {
						FCache.put(("ScrName." + scr_name), scr);
					}

					// Stops after the first row, so a name shared by several rows yields only one
					// script.
					break;
				}
			} finally {
				rs.close();
			}
		}

		return scr;
	}

	/**
	 * Looks a script up by id without using or filling the cache; takes the first row or returns
	 * null when none matches.
	 */
	public CosmosScript loadScript(Integer scr_id) {

		CosmosScript scr = null;

		String sql = "SELECT name,  id, language, script FROM core_scripts WHERE id = '"
				+ scr_id + "'";
		connectToDatabase();
		Cursor rs = db.rawQuery(sql, null);

		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				scr = new CosmosScript();
				try {
					scr.setName((rs.isNull(0) ? "" : rs.getString(0)));
					scr.setId((rs.isNull(1) ? 0 : rs.getInt(1)));
					scr.setLanguage((rs.isNull(2) ? "" : rs.getString(2)));
					scr.setScript((rs.isNull(3) ? "" : rs.getString(3)));
				} catch (Exception e) {
				}
				break;
			}
		} finally {
			rs.close();
		}
		return scr;
	}

	/**
	 * Builds a CosmosImage from the core_images row with this id, or returns null when there is
	 * none. The loop goes through every row, so with duplicate ids the last one wins.
	 */
	public CosmosImage loadImage(int id) {
		connectToDatabase();
		CosmosImage image = null;
		StringBuilder sql = new StringBuilder(256);
		sql.append(
				"SELECT minScrWidth, minScrHeight ")
				.append(", img_path, renderType, xAlign, yAlign, resize, proportional FROM core_images WHERE id = ")
				.append(id);
		Cursor rs = db.rawQuery(sql.toString(), null);
		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				image = new CosmosImage();
				// The image keeps its id as a String, so 7 becomes "7".
				image.setId(new Integer(id).toString());
				image.setMinScrWidth(rs.isNull(0) ? 0 : rs.getInt(0));
				image.setMinScrHeight(rs.isNull(1) ? 0 : rs.getInt(1));
				image.setImgPath(rs.isNull(2) ? "" : rs.getString(2));
				image.setRenderType(rs.isNull(3) ? 0 : rs.getInt(3));
				image.setXAlign(rs.isNull(4) ? 0 : rs.getInt(4));
				image.setYAlign(rs.isNull(5) ? 0 : rs.getInt(5));
				// NULL resize means true; otherwise only the exact string "Y" means true, so "y"
				// or "N" gives false.
				image.setResize(rs.isNull(6) ? true : (rs.getString(6).equals("Y") ? true : false));
				
				rs.moveToNext();
			}
		} finally {
			rs.close();
		}

		return image;
	}

	/**
	 * Appends the table's core_fields rows to it in order_grid order. NULL visible and editable
	 * default to true, and any other value but "Y" means false. An exception ends the loop
	 * silently, and the fields added before it stay on the table.
	 */
	private void loadFieldsToTable(CosmosTable table) {

		StringBuilder sql = new StringBuilder(256);
		sql.append(
				"SELECT id, name, table_name, label, label_short, ")
				.append("visible, order_grid, order_col, item_type, control_type, ")
				.append("editable, lookup_table, lookup_field, lookup_display, lookup_key, ")
				.append("cmp_style, col_length ")
				.append("FROM core_fields WHERE table_id = ")
				.append(table.getId()).append(" ORDER BY order_grid");

		connectToDatabase();

		Cursor rs = db.rawQuery(sql.toString(), null);

		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				CosmosField field = new CosmosField();
				field.setId((rs.isNull(0) ? 0 : rs.getInt(0)));
				field.setTableId(table.getId());
				field.setName((rs.isNull(1) ? "" : rs.getString(1)));
				field.setTableName((rs.isNull(2) ? "" : rs.getString(2)));
				field.setLabel((rs.isNull(3) ? "" : rs.getString(3)));
				field.setLabelShort((rs.isNull(4) ? "" : rs.getString(4)));
				field.setVisible(rs.isNull(5) ? true : (rs.getString(5).equals("Y") ? true
						: false));
				
				field.setOrderGrid((rs.isNull(6) ? 0 : rs.getInt(6)));
				field.setOrderCol((rs.isNull(7) ? 0 : rs.getInt(7)));
				field.setItemType((rs.isNull(8) ? 0 : rs.getInt(8)));
				field.setControlType((rs.isNull(9) ? 0 : rs.getInt(9)));
				field.setEditable(rs.isNull(10) ? true : (rs.getString(10).equals("Y") ? true
						: false));
				field.setLookupTable((rs.isNull(11) ? "" : rs.getString(11)));
				field.setLookupField((rs.isNull(12) ? "" : rs.getString(12)));
				field.setLookupDisplay((rs.isNull(13) ? "" : rs.getString(13)));
				field.setLookupKey((rs.isNull(14) ? "" : rs.getString(14)));
				field.setCmpStyle(rs.isNull(15) ? "" : rs.getString(15));
				field.setColLength(rs.isNull(16) ? 0 : rs.getInt(16));

				table.addFields(field);

				rs.moveToNext();
			}

		} catch (Exception e) {
		} finally {
			rs.close();
		}
	}

	/**
	 * Uses the same column mapping as loadFieldsToTable for a single field id but does not set the
	 * table id. It returns the last matching row, or null when the id is unknown.
	 */
	private CosmosField loadFieldsById(int id) {

		StringBuilder sql = new StringBuilder(256);
		sql.append(
				"SELECT id, name, table_name, label, label_short, ")
				.append("visible, order_grid, order_col, item_type, control_type, ")
				.append("editable, lookup_table, lookup_field, lookup_display, lookup_key, ")
				.append("cmp_style, col_length ")
				.append("FROM core_fields WHERE id = ")
				.append(id).append(" ORDER BY order_grid");
		CosmosField field = null;
		connectToDatabase();

		Cursor rs = db.rawQuery(sql.toString(), null);

		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				field = new CosmosField();
				field.setId((rs.isNull(0) ? 0 : rs.getInt(0)));
				field.setName((rs.isNull(1) ? "" : rs.getString(1)));
				field.setTableName((rs.isNull(2) ? "" : rs.getString(2)));
				field.setLabel((rs.isNull(3) ? "" : rs.getString(3)));
				field.setLabelShort((rs.isNull(4) ? "" : rs.getString(4)));
				field.setVisible(rs.isNull(5) ? true : (rs.getString(5).equals("Y") ? true
						: false));
				
				field.setOrderGrid((rs.isNull(6) ? 0 : rs.getInt(6)));
				field.setOrderCol((rs.isNull(7) ? 0 : rs.getInt(7)));
				field.setItemType((rs.isNull(8) ? 0 : rs.getInt(8)));
				field.setControlType((rs.isNull(9) ? 0 : rs.getInt(9)));
				field.setEditable(rs.isNull(10) ? true : (rs.getString(10).equals("Y") ? true
						: false));
				field.setLookupTable((rs.isNull(11) ? "" : rs.getString(11)));
				field.setLookupField((rs.isNull(12) ? "" : rs.getString(12)));
				field.setLookupDisplay((rs.isNull(13) ? "" : rs.getString(13)));
				field.setLookupKey((rs.isNull(14) ? "" : rs.getString(14)));
				field.setCmpStyle(rs.isNull(15) ? "" : rs.getString(15));
				field.setColLength(rs.isNull(16) ? 0 : rs.getInt(16));

				rs.moveToNext();

			}

		} catch (Exception e) {
		} finally {
			rs.close();
		}

		return field;
	}

	/**
	 * Reads the core_tables header for tableId and then its fields. The row must exist, because
	 * reading a column from an empty cursor throws.
	 */
	private CosmosTable loadTable(int tableId) {
		
		String sql = "SELECT title, name, creator "
				+ "FROM core_tables WHERE id = " + tableId;
		
		CosmosTable table ;
		
		connectToDatabase();
		Cursor rs = db.rawQuery(sql, null);
		
		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();
			
			table = new CosmosTable();
			
			table.setId(tableId);
			table.setTitle((rs.isNull(0) ? "" : rs.getString(0)));
			table.setName(rs.isNull(1) ? "" : rs.getString(1));
			table.setCreator(rs.isNull(2) ? "" : rs.getString(2));
			
			// Runs after the header is set, so every field gets this table's id.
			loadFieldsToTable(table);
			
		} finally {
			rs.close();
		}
		
		return table;
	}
	
	/**
	 * Public entry that returns a fully loaded table definition for a detail view.
	 */
	public CosmosTable loadFormDetails(int tableId) {

		return loadTable(tableId);

	}

	/**
	 * Builds the grid query. Each plain field becomes tbl.<name> AS <name>. Each lookup field
	 * becomes j<n>.<display> AS <name> with a LEFT OUTER JOIN on its lookup table. The source is
	 * the table itself or dataSql wrapped as a subquery, both with the alias tbl. Returns the
	 * cursor, or null when the query fails.
	 */
	private Cursor loadGridTable(CosmosTable table, DataFilterList filterList,
			String sorting, String dataSql) {
		DataFilterList orderBy = new DataFilterList();

		Cursor rs = null;
		
		StringBuilder sql = new StringBuilder(256);
		StringBuilder join = new StringBuilder(128);

		sql.append("SELECT ");
		

		// The sort text becomes one DataFilter, so setRealName calls below give it the same column
		// expressions as the select list.
		orderBy.add(new DataFilter(sorting));
				
		int fieldsCount = 0;
		int joinCount = 0;
		
		for(int i=0;i< table.getFieldCount();i++) {
			CosmosField f = table.getFields(i);
			String realName;
			if (f.getLookupTable().equals("")) {
				
				// A plain field is read from the tbl alias under its own name.
				realName = ("tbl." + (f.getName()));
				sql.append(realName).append(" AS ").append(f.getName())
						.append(", ");

				filterList.setRealName(f.getName(), realName);				
			} else {
				// Example: field cliente with lookup table clientes, key codigo, field cod_cli and
				// display nome, as the first join (j0), adds "j0.nome AS cliente" and " LEFT OUTER
				// JOIN clientes j0 ON j0.codigo = tbl.cod_cli".
				realName = "j" + joinCount + "." + f.getLookupDisplay();
				sql.append(realName).append(" AS ")
						.append(f.getName()).append(", ");

				join.append(" LEFT OUTER JOIN ").append(f.getLookupTable())
						.append(" ").append("j" + joinCount).append("");
				
				// Composite keys are comma-separated lists that pair up by position; lookup field
				// "a,b" with key "x,y" gives ON j0.x = tbl.a AND j0.y = tbl.b. A comma at position
				// 0 is not treated as a list.
				if (f.getLookupField().indexOf(',')>0) {
					String[] fields = f.getLookupField().split(",");
					String[] keys = f.getLookupKey().split(",");
					
					for (int i1 = 0; i1<fields.length;i1++)  {
						join.append((i1==0)?" ON ":" AND ").append("j" + joinCount).append(".")
								.append(keys[i1]).append(" = ").append("tbl.")
								.append(fields[i1]).append("");
					}						
					
				} else {
					join.append(" ON ").append("j" + joinCount).append(".")
							.append(f.getLookupKey()).append(" = ").append("tbl.")
							.append(f.getLookupField()).append("");
				}

				
				// For lookup fields the filter list is given the foreign-key column on tbl, not
				// the joined display column.
				filterList.setRealName(f.getLookupField(), "tbl." + f.getLookupField());

				joinCount++;
			}
			// The sort mapping uses the expression actually selected, which for lookups is the
			// joined display column.
			orderBy.setRealName(f.getName(), realName);	
			fieldsCount ++;
		}

		// With no field definitions every source column is selected.
		if (fieldsCount==0) {
			sql.append("*, ");
		}
		
		// __recordId is also exposed as _id, the column name Android's CursorAdapter requires.
		sql.append("tbl.__recordId, tbl.__recordId AS _id").append(" FROM ");
		
		
		if ((dataSql==null) || (dataSql.length()==0)) {
			sql.append(table.getName());
		} else {
			sql.append("(").append(dataSql).append(")");
		}
			
		sql.append(" tbl");
		sql.append(join);
		
		String filter = filterList.getSQLFilter();
		
		// A blank filter adds no WHERE clause.
		if (!filter.trim().equals("")) {
			sql.append(" WHERE ").append(filter);
		}
		
		if (!sorting.trim().equals("")) {
			sql.append(" ORDER BY ").append(orderBy.getSQLFilter(false));
		}

		connectToDatabase();
		
		try {
			// In debug mode the query is timed and logged along with its row count and SQL text.
			if (SysParams.getInstance().DebugMode) {
				// Executing query on Database for test
				long t0,t1;
				t0 = System.currentTimeMillis();
				rs = db.rawQuery(sql.toString(), null);
				t1 = System.currentTimeMillis();
	
				if (SysParams.getInstance().DebugMode) {
					Log.i("COSMOS DEBUG","DBACore.loadGridTable retornando " + rs.getCount() + " registros em " + (t1 - t0) + " milisegundos. SQL: "
							+ sql);
				}
			} else {
				rs = db.rawQuery(sql.toString(), null);				
			}

			if (rs!=null) {
				checkMemory(rs.getCount());	
			}
			
		} catch (Exception e) {
			// Failures are reported through the current form's message handler when it is a
			// CosmosBaseForm, and rs stays null for the caller.
			Activity f = FormControl.getInstance().getCurrentActivity();
			if (f instanceof CosmosBaseForm) {
				CosmosUtils.printException(e, f, ((CosmosBaseForm) f).getMsgHandler());
			}
		}
		
		return rs;
	}

	/**
	 * Attaches the table definition and an empty cursor to the form. The filter 1 <> 1 returns no
	 * rows but gives the cursor the grid's full column layout, and the data is loaded later
	 * through addFilterToCursor.
	 */
	private void loadGridToForm(FormList form) {
		CosmosTable table = loadTable(form.getTableId());
		form.setTable(table);

		DataFilterList filter = new DataFilterList();
		filter.add(new DataFilter("1 <> 1"));
		Cursor rs = loadGridTable(table, filter, form.getDataOrder(),form.getDataSql());
		form.setCursor(rs);
	}

	/**
	 * Loads core_component rows in pos order into the form. NULL numbers become 0 and NULL strings
	 * "". checked defaults to false and editable to true, and only "Y" counts as true.
	 */
	private void loadComponentsToForm(FormComponents form) {
		StringBuilder sql = new StringBuilder(256);
		sql.append(
				"SELECT id, pos, cmp_type, label, init_val, maxChars, ")
				.append("inputMask, prec_num, minValue, maxValue, checked, options, ")
				.append("editable, name ")
				.append("FROM core_component WHERE formId = ")
				.append(form.getId()).append(" ORDER BY pos");

		connectToDatabase();
		Cursor rs = db.rawQuery(sql.toString(), null);

		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				CosmosComponent comp = new CosmosComponent();

				comp.setId((rs.isNull(0) ? 0 : rs.getInt(0)));
				comp.setFormId(form.getId());
				comp.setPos((rs.isNull(1) ? 0 : rs.getInt(1)));
				comp.setCmpType((rs.isNull(2) ? 0 : rs.getInt(2)));
				comp.setLabel((rs.isNull(3) ? "" : rs.getString(3)));
				comp.setInitVal((rs.isNull(4) ? "" : rs.getString(4)));
				comp.setMaxChars(rs.isNull(5) ? 0 : rs.getInt(5));
				comp.setInputMask((rs.isNull(6) ? "" : rs.getString(6)));
				comp.setPrecNum(rs.isNull(7) ? 0 : rs.getInt(7));
				comp.setMinValue((rs.isNull(8) ? 0 : rs.getInt(8)));
				comp.setMaxValue((rs.isNull(9) ? 0 : rs.getInt(9)));
				comp.setChecked(rs.isNull(10) ? false : (rs.getString(10)
						.equals("Y") ? true : false));
				comp.setOptions((rs.isNull(11) ? "" : rs.getString(11)));
				comp.setEditable(rs.isNull(12) ? true : (rs.getString(12)
						.equals("Y") ? true : false));
				comp.setName((rs.isNull(13) ? "" : rs.getString(13)));

				form.addComponent(comp);
				rs.moveToNext();
			}

		} finally {
			rs.close();
		}
	}

	/**
	 * Turns column index of rs into a Java value using the declared type at the same index in
	 * metadata, so cursor and metadata columns must be in the same order. NULL gives "" whatever
	 * the type. Dates that fail to parse fall back to the current time. Booleans are true for Y, T
	 * or TRUE in any case, so "t" gives true and "N" gives false.
	 */
	private Object getRsFieldValue(Cursor rs, SQLiteMetadata metadata, int index) {
		Object result;
		String fieldType = ((String) metadata.getFieldType(index)).toLowerCase();
		if (rs.isNull(index)) {
			result = new String("");
		} else if (fieldType.equals("string")) {
			result = rs.getString(index);
		} else if (fieldType.equals("char(1)")) {
			result = rs.getString(index);
		} else if (fieldType.equals("text")) {
			result = rs.getString(index);
		} else if (fieldType.equals("integer")) {
			result = new Integer(rs.getInt(index));
		} else if (fieldType.equals("float")) {
			result = new Float(rs.getFloat(index));
		} else if (fieldType.equals("datetime")) {
			Date df = CosmosUtils.parseDateDef(rs.getString(index), new Date());
			result = df;
		} else if (fieldType.equals("date")) {
			Date df = CosmosUtils.parseSimpleDateDef(rs.getString(index),
					new Date());
			result = df;
		} else if (fieldType.equals("boolean")) {
			String bvalstr = rs.getString(index);
			Boolean bval = new Boolean((bvalstr.equalsIgnoreCase("Y")
					|| bvalstr.equalsIgnoreCase("T") || bvalstr
						.equalsIgnoreCase("TRUE")));
			result = bval;
		} else {
			// Any other type is returned as a string
			result = rs.getString(index);
		}
		return result;
	}

	// Loads the record with the given __recordId from tableName into a new CosmosDbObject
	public CosmosDbObject loadObject(String tableName, int recordID) {
		// Timing starts before the query so the debug logs include query time.
		long t0,t1;
		t0 = System.currentTimeMillis();
		StringBuilder sql = new StringBuilder("SELECT * FROM ");
		
		connectToDatabase();
		
		sql.append(tableName).append(" WHERE __recordId = ").append(recordID);
		
		Cursor rs = db.rawQuery(sql.toString(), null);
		CosmosDbObject obj = null;
		
		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();	
			t1 = System.currentTimeMillis();			
			if (SysParams.getInstance().DebugMode) {
				Log.i("COSMOS DEBUG","db.rawquery(" + sql + ") em " + (t1 - t0) + "milisegundos");
			}

			while (!rs.isAfterLast()) {
				
				// Metadata gives each column's declared type so getRsFieldValue can convert its
				// value.
				SQLiteMetadata md = this.getMetadata(tableName);
				
				obj = new CosmosDbObject();
				obj.setRecordId(recordID);
				// A NULL __dirty counts as dirty; otherwise only "Y" does.
				obj.setDirty(  (rs.isNull(rs.getColumnIndex("__dirty"))?true : rs.getString(rs.getColumnIndex("__dirty")).equals("Y")));
			
				// Every column is copied, including the __ system columns, under its own name.
				for (int i = 0; i < rs.getColumnCount();i++)
				{
					String columnName;
					Object fieldValue;
					columnName = rs.getColumnName(i);
					fieldValue = getRsFieldValue(rs, md, i);
					obj.setValue(columnName, fieldValue);
				}
				t1 = System.currentTimeMillis();
				// Only one record is read; an unknown recordID leaves obj null.
				break;
			}
			if (SysParams.getInstance().DebugMode) {
				Log.i("COSMOS DEBUG","loadObject(" + tableName + ", " + recordID + ") em " + (t1 - t0) + "milisegundos");
			}	
			
		} finally {
			rs.close();
		}

		return obj;
	}

	/**
	 * Returns one "key=display" line per lookup row in the order SQLite returns them; rows (1,
	 * Ana) and (2, Bia) give "1=Ana\n2=Bia\n". An empty lookup table gives "".
	 */
	public String generateLookupOptions(CosmosField field) {

		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT ").append(field.getLookupKey()).append(", ")
				.append(field.getLookupDisplay()).append(" FROM ")
				.append(field.getLookupTable());
		connectToDatabase();
		Cursor rs = db.rawQuery(sql.toString(), null);
		String result = "";

		try {

			checkMemory(rs.getCount());
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				// String concatenation writes a NULL cell as the text "null".
				result += rs.getString(0) + "=" + rs.getString(1) + "\n";
				rs.moveToNext();
			}

		} finally {
			rs.close();
		}

		return result;

	}

	/**
	 * Same output format as generateLookupOptions, but sorted by the display column;
	 * loadFiltersToForm uses it for filter options.
	 */
	public String generateOrderedLookupOptions(CosmosField field) {

		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT ").append(field.getLookupKey()).append(", ")
				.append(field.getLookupDisplay()).append(" FROM ")
				.append(field.getLookupTable()).append(" ORDER BY ")
				.append(field.getLookupDisplay());
		connectToDatabase();
		Cursor rs = db.rawQuery(sql.toString(), null);
		String result = "";

		try {

			checkMemory(rs.getCount());
			rs.moveToFirst();

			while (!rs.isAfterLast()) {
				result += rs.getString(0) + "=" + rs.getString(1) + "\n";
				rs.moveToNext();
			}

		} finally {
			rs.close();
		}

		return result;

	}

	/**
	 * Finds the display value whose key matches obj's value in the field's lookup column; the
	 * value is bound as text. Returns null when nothing matches.
	 */
	public Object getLookupValueFor(CosmosField field, CosmosDbObject obj) {

		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT ").append(field.getLookupDisplay())
				.append(" FROM ").append(field.getLookupTable())
				.append(" WHERE ").append(field.getLookupKey()).append(" = ?");
		connectToDatabase();
		Cursor rs = db.rawQuery(sql.toString(), new String[] { String
				.valueOf(obj.getValue(field.getLookupField())) });
		Object result = null;

		try {

			if (rs.getCount() > 0) {
				checkMemory(rs.getCount());
				rs.moveToFirst();

				while (!rs.isAfterLast()) {
					// Converts the value using the type at index 0 of the lookup table's metadata.
					result = getRsFieldValue(rs, getMetadata(field.getLookupTable()), 0);
					break;
				}
			}
		} finally {
			rs.close();
		}

		return result;
	}
	
	/**
	 * Returns an open cursor already on its first row; the caller must close it.
	 */
	public Cursor openQuery(String sql) {
		connectToDatabase();
		Cursor rs = db.rawQuery(sql, null);
		checkMemory(rs.getCount());		
		rs.moveToFirst();
		return rs;
	}
	
	/**
	 * Leaves out each empty part: ("itens", "", "qtd > 0", "") gives "SELECT * FROM itens WHERE
	 * qtd > 0". fieldList, filter and sorting must not be null.
	 */
	public Cursor openTable(String tableName, String fieldList, String filter,
			String sorting) {
		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT ").append(fieldList.equals("") ? "*" : fieldList)
				.append(" FROM ").append(tableName)
				.append((filter.equals("") ? "" : " WHERE ").concat(filter))
				.append((sorting.equals("") ? "" : " ORDER BY ")
						.concat(sorting));

		Cursor rs = openQuery(sql.toString());
	
		checkMemory(rs.getCount());		
		rs.moveToFirst();
		return rs;
	}	

	// Updates the record matching the object's __recordId and marks it dirty
	public boolean saveObject(String tableName, CosmosObject object) {
		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT * FROM ").append(tableName).append(" WHERE __recordId = ")
				.append(object.getValue("__recordId"));
		boolean result = false;
		connectToDatabase();
		
		// The row is read to confirm it exists and to learn which object fields are real columns.
		Cursor rs = db.rawQuery(sql.toString(), null);
		SQLiteMetadata md = getMetadata(tableName);

		try {
			checkMemory(rs.getCount());
			rs.moveToFirst();

			if (rs.getCount() > 0) {
				sql = new StringBuilder(256);
				sql.append("UPDATE ").append(tableName).append(" SET ");

				for (int i = 0; i < object.getFieldCount(); i++) {
					String fieldName = object.getFieldName(i);

					// System columns starting with __ are never written from the object.
					if (!fieldName.startsWith("__")) {
						try {
							// Object fields that are not columns of the table are skipped, and the
							// cursor's column index is also used as the metadata index.
							int fldIdx = rs.getColumnIndex(fieldName);
							if (fldIdx >= 0) {
								sql.append(fieldName)
										.append(" = ")
										.append(fieldToSqlString(
												md.getFieldType(fldIdx),
												object.getValue(fieldName)
														.toString()))
										.append(", ");
							}
						} catch (IndexOutOfBoundsException e) {
						}
					}
				}

				try {
					// Appending __dirty last also closes the comma left by the previous
					// assignment, so setting only nome produces "UPDATE t SET nome = <quoted
					// value>, __dirty = 'Y' WHERE __recordId = 5".
					sql.append("__dirty = 'Y'")
							.append(" WHERE __recordId = ")
							.append(object.getValue("__recordId"));
				} catch (IndexOutOfBoundsException e) {
				}

				db.execSQL(sql.toString());

				result = true;
			}
		} finally {
			rs.close();
		}
		return result;
	}

	/**
	 * Inserts the object's non-system, non-null fields that exist in the table's metadata, adds
	 * __dirty = 'Y', and writes the new id back to the object's __recordId. For {nome, qtd} with
	 * qtd an integer column, qtd's value is appended unquoted and nome goes through quotedStr. Any
	 * Throwable makes it return false.
	 */
	public boolean insertObject(CosmosObject object, String table) {
		StringBuilder sql = new StringBuilder(256);
		StringBuilder flds = new StringBuilder(256);
		StringBuilder values = new StringBuilder(256);
		connectToDatabase();
		
		SQLiteMetadata md = getMetadata(table);
		boolean ret = false;

		try {

			for (int i = 0; i < object.getFieldCount(); i++) {
				String fldName = object.getFieldName(i);
				if (!fldName.startsWith("__")) {
					try {
						int metaIdx = md.indexOf(fldName);
						Object value = object.getValue(fldName);
						if (metaIdx >= 0) {
							if (value != null) {
								flds.append(fldName).append(", ");
								values.append(
										fieldToSqlString(
												md.getFieldType(metaIdx), value))
										.append(", ");
							}
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}

			ret = true;

			// Added after the loop, so the column and value lists never end with a dangling comma
			// and always hold at least one entry.
			flds.append("__dirty");
			values.append("'Y'");
			sql.append("INSERT INTO ").append(table).append(" (").append(flds)
					.append(") VALUES (").append(values).append(")");

			db.execSQL(sql.toString());
			// Reads the id from sqlite_sequence, which SQLite fills only for tables declared with
			// AUTOINCREMENT.
			int recordId = getLastRecordCountFor(table);
			object.setValue("__recordId", recordId);

		} catch (Throwable e) {
			ret = false;

		}
		return ret;
	}

	/**
	 * Re-runs the grid query with a real filter and sort; the caller gets a new cursor, or null
	 * when the query fails.
	 */
	public Cursor addFilterToCursor(CosmosTable table, DataFilterList filter,
			String sorting, String dataSql) {

		return loadGridTable(table, filter, sorting, dataSql);
	}

	/**
	 * For a lookup field, returns each display value that some row of the field's table
	 * references, once each through GROUP BY. For a plain field it returns every stored value,
	 * duplicates included. Returns null when there are no rows, and NULL cells become "".
	 */
	public String[] createComboBoxData(int fieldID) {

		StringBuilder sql = new StringBuilder(256);

		CosmosField field = loadFieldsById(fieldID);

		if (!field.getLookupTable().equals("")) {
			sql.append("SELECT tb2.").append(field.getLookupDisplay())
					.append(" FROM  ").append(field.getLookupTable())
					.append(" tb2 JOIN ").append(field.getTableName())
					.append(" tb1 ON tb1.").append(field.getLookupField())
					.append("= tb2.").append(field.getLookupKey())
					.append(" GROUP BY tb2.").append(field.getLookupDisplay());

		} else {
			sql.append("SELECT " + field.getName()).append(" FROM ")
					.append(field.getTableName());
		}

		connectToDatabase();
		
		Cursor cur = db.rawQuery(sql.toString(), null);
		String[] result = null;
		try {
			checkMemory(cur.getCount());
			int recordCount = cur.getCount();
			if (recordCount > 0) {

				result = new String[recordCount];

				int i = 0;
				cur.moveToFirst();

				while (!cur.isAfterLast()) {
					result[i] = (cur.isNull(0) ? "" : cur.getString(0));
					i++;
					cur.moveToNext();
				}
			}
		} finally {
			cur.close();
		}

		return result;
	}

	/**
	 * Opens the connection if needed, runs the statement, and logs it in debug mode only after it
	 * succeeds.
	 */
	public void execSQL(String sql) {
		connectToDatabase();
		db.execSQL(sql);

		if (SysParams.getInstance().DebugMode) {
			Log.i("COSMOS DEBUG","DBACore.execSQL - sql: " + sql);
		}

	}

	/**
	 * Returns the first column of the first row as a String, or null when the query yields no
	 * rows; the cursor is closed in every case.
	 */
	public Object execScalarSQL(String sql) {
		connectToDatabase();
		Cursor rs = this.openQuery(sql);
		try {
			if (SysParams.getInstance().DebugMode) {
				try {
					Log.i("COSMOS DEBUG","execScalarSQL - Retornado " + rs.getCount() + " registros de sql: " + sql);
				} catch (Exception e) {
					
				}
			}

			if (rs.moveToFirst()) {
				return rs.getString(0);
			} else {
				return null;
			}
		} finally {
			rs.close();
		}

	}

	/**
	 * Parameterized version used by sequenceNext; returns null when no row matches.
	 */
	private String queryScalar(String sql, String[] args) {
		connectToDatabase();
		Cursor rs = db.rawQuery(sql, args);
		try {
			checkMemory(rs.getCount());
			return rs.moveToFirst() ? rs.getString(0) : null;
		} finally {
			rs.close();
		}
	}

	/**
	 * Returns the next value of a named sequence, or null when cosmos_sequence_base has no row for
	 * it, in which case nothing is written. When the sequence is behind its base it jumps to base
	 * plus increment; otherwise it grows by 1. Example: base 100, increment 1 and no row yet
	 * inserts (name, 100) and returns 101; the next call sees 101 >= 100 and returns 102. With
	 * current 50, base 100 and increment 5 it returns 105.
	 */
	public Integer sequenceNext(String name, int increment) {
		int result;
		String strValue = queryScalar("SELECT valor FROM cosmos_sequence WHERE nome = ?",
				new String[] { name });
		result = (strValue != null ? Integer.parseInt(strValue) : 0);

		Object baseValue = queryScalar("SELECT valor FROM cosmos_sequence_base WHERE nome = ?",
				new String[] { name });

		if (baseValue != null) {

			int baseIntValue = Integer.parseInt(baseValue.toString());

			if (strValue == null) {
				connectToDatabase();
				db.execSQL("INSERT INTO cosmos_sequence(nome, valor) VALUES(?, ?)",
						new Object[] { name, Integer.valueOf(baseIntValue) });
				// A sequence just created from its base is treated as 0, so the base comparison
				// below always takes the jump branch.
				result = 0;
			}

			if (baseIntValue > result) {
				result = baseIntValue + increment;
			} else {
				result = result + 1;
			}

			connectToDatabase();
			db.execSQL("UPDATE cosmos_sequence SET valor = ? WHERE nome = ?",
					new Object[] { Integer.valueOf(result), name });

			return new Integer(result);

		} else {
			return null;
		}

	}

	/**
	 * Sets __dirty to Y or N on the rows matching filter; an empty filter updates every row.
	 */
	public void setTableDirty(String tableName, boolean dirty, String filter) {
		StringBuilder sql = new StringBuilder(256);
		sql.append("UPDATE ").append(tableName).append(" SET __dirty = ")
				.append(CosmosUtils.quotedStr((dirty ? "Y" : "N")))
				.append((filter.equals("") ? "" : " WHERE ").concat(filter));
		execSQL(sql.toString());
	}

	/**
	 * Returns the first row matching the SQL condition param, which may use the alias tbl, as
	 * column name to String value. No match throws inside the try, and the exception is swallowed,
	 * so the map comes back empty.
	 */
	public HashMap<String, Object> getSingleResult(String tableName,
			String param) {
		HashMap<String, Object> fields = new HashMap<String, Object>();
		String sql = "SELECT * FROM " + tableName + " tbl WHERE " + param;
		connectToDatabase();

		Cursor rs = db.rawQuery(sql.toString(), null);
		try {

			checkMemory(rs.getCount());
			String[] names = rs.getColumnNames();
			rs.moveToFirst();

			for (int i = 0; i < names.length; i++) {
				String value = rs.getString(i);
				fields.put(names[i], value);
			}

		} catch (Exception e) {
		} finally {
			rs.close();
		}
		return fields;
	}

	/**
	 * Maps the stored formType to the form class to open. An unknown id or an unlisted type
	 * returns null.
	 */
	public Class<?> getFormClass(int id) {
		connectToDatabase();
		String sql = "SELECT formType FROM core_forms WHERE id = " + id;
		Class<?> c = null;

		Cursor rs = db.rawQuery(sql, null);
		try {
			if (rs.getCount() > 0) {
				checkMemory(rs.getCount());
				rs.moveToFirst();
				int fType = rs.getInt(0);

				switch (fType) {
				case CosmosFormType.ftList:
					c = FormList.class;
					break;

				case CosmosFormType.ftDetails:
					c = FormDetails.class;
					break;

				case CosmosFormType.ftWeb:
					c = FormWeb.class;
					break;

				case CosmosFormType.ftCommands:
					c = FormCommands.class;
					break;

				case CosmosFormType.ftComponents:
					c = FormComponents.class;
					break;

				case CosmosFormType.ftCanvas:
					c = FormCanvas.class;
					break;

				case CosmosFormType.ftMSyncConfig:
					c = FormMSyncConfig.class;
					break;
				}
			}
		} finally {
			rs.close();
		}
		return c;
	}

	/**
	 * Inserts or updates one sync setting inside a transaction, so the existence check and the
	 * write are committed together.
	 */
	public void setMSyncConfig(String key, String value) {

		connectToDatabase();
		db.beginTransaction();
		Cursor rs = null;
		try {
			rs = db.rawQuery(
					"SELECT cfg_value FROM msyn_config where cfg_key LIKE ?",
					new String[] { String.valueOf(key) });

			if (rs.getCount() == 0) {
				db.execSQL("INSERT INTO msyn_config (cfg_key, cfg_value) VALUES(?, ?)",
						new Object[] { String.valueOf(key), String.valueOf(value) });

			} else {
				checkMemory(rs.getCount());
				db.execSQL("UPDATE msyn_config SET cfg_value = ? WHERE cfg_key = ?",
						new Object[] { String.valueOf(value), String.valueOf(key) });
			}

			// endTransaction in finally commits only when this line was reached; otherwise the
			// change is rolled back.
			db.setTransactionSuccessful();

		} finally {
			rs.close();
			db.endTransaction();
		}
	}

	/**
	 * A missing key leaves the cursor empty, so getString throws, and the catch returns
	 * defaultValue.
	 */
	public String getMSyncConfig(String key, String defaultValue) {
		String sql = "SELECT cfg_value FROM msyn_config where cfg_key LIKE ?";

		Cursor rs = null;
		String result = defaultValue;

		try {
			connectToDatabase();
			rs = db.rawQuery(sql, new String[] { String.valueOf(key) });
			checkMemory(rs.getCount());
			rs.moveToFirst();
			result = rs.getString(0);
		} catch (Exception e) {
			result = defaultValue;
		} finally {
			rs.close();
		}
		return result;
	}

	/**
	 * Returns true whenever the DELETE runs, even when no row had that id, and false only when it
	 * throws.
	 */
	public boolean deleteObject(String table, int recId) {
		boolean result = false;

		try {
			connectToDatabase();
			String sql = ("DELETE FROM " + table + " WHERE __recordId = " + recId);
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	
	/**
	 * Returns the last AUTOINCREMENT id SQLite recorded for the table, matching the name with
	 * LIKE.
	 */
	private int getLastRecordCountFor(String table) {
		
		connectToDatabase();
		
		Cursor cur = db.query("sqlite_sequence", new String[] { "seq" },
				" name LIKE ?", new String[] { table }, null, null, null);
		Integer id = null;
		try {
			checkMemory(cur.getCount());
			cur.moveToFirst();
			id = cur.getInt(0);
		} finally {
			cur.close();
		}

		return id == null ? 0 : id;
	}

	/**
	 * Renders value as SQL literal text for a declared column type. Integers are returned
	 * unchanged and unquoted; every other type, including float, goes through quotedStr. Dates use
	 * yyyy-MM-dd and datetimes yyyy-MM-dd kk:mm:ss. Booleans become Y or N. Unknown types are
	 * quoted as text.
	 */
	private Object fieldToSqlString(String fieldType, Object value) {

		if (fieldType.equalsIgnoreCase("string")) {
			return CosmosUtils.quotedStr(value.toString());
		} else if (fieldType.equalsIgnoreCase("varchar")) {
			return CosmosUtils.quotedStr(value.toString());
		} else if (fieldType.equalsIgnoreCase("char(1)")) {
			return CosmosUtils.quotedStr(value.toString());
		} else if (fieldType.equalsIgnoreCase("text")) {
			return CosmosUtils.quotedStr(value.toString());
		} else if (fieldType
				.equalsIgnoreCase("integer")) {
			return value;
		} else if (fieldType.equalsIgnoreCase("float")) {
			return CosmosUtils.quotedStr(value.toString());
		} else if (fieldType.equalsIgnoreCase("date")) {
			// Fixed fallback date used when the value cannot be turned into a Date.
			Date result = new Date(4, 0, 1, 0, 0, 0);
			if (value instanceof String) {
				// Strings of 10 or more chars are parsed as dates; shorter
				// ones are converted through ScrVar
				String value1 = (value).toString();
				// Strings of at least 10 characters, such as a full yyyy-MM-dd value, are parsed
				// directly; shorter ones are converted by ScrVar.getAsDate.
				if (value1.length() >= 10) {
					result = CosmosUtils.parseSimpleDateDef(value1, result);
				} else {
					result = value instanceof Date ? (Date) value : new ScrVar(
							value).getAsDate();
				}
			} else if (value instanceof Integer) {
				result = new ScrVar(value).getAsDate();
			}
			// A Date value is formatted as it is; anything else uses the parsed or fallback
			// result.
			return CosmosUtils.quotedStr(DateFormat.format("yyyy-MM-dd",
					(value instanceof Date ? (Date) value : result))
					.toString());
		} else if (fieldType
				.equalsIgnoreCase("datetime")) {
			// Same fallback as for the date branch.
			Date result = new Date(4, 0, 1, 0, 0, 0);
			if (value instanceof String) {
				// Strings of 10 or more chars are parsed as date-times;
				// shorter ones are converted through ScrVar
				String value1 = (value).toString();
				// Ten or more characters are parsed as a date-time; shorter strings go through
				// ScrVar.
				if (value1.length() >= 10) {
					result = CosmosUtils.parseDateDef(value1, result);
				} else {
					result = value instanceof Date ? (Date) value : new ScrVar(
							value).getAsDate();
				}
			} else if (value instanceof Integer) {
				result = new ScrVar(value).getAsDate();
			}
			return CosmosUtils.quotedStr(DateFormat.format(
					"yyyy-MM-dd kk:mm:ss",
					(value instanceof Date ? (Date) value : result))
					.toString());
		} else if (fieldType
				.equalsIgnoreCase("boolean")) {
			boolean result;
			if (value instanceof Boolean) {
				result = ((Boolean) value).booleanValue();
			} else {
				String value1 = (value).toString();
				// Strings follow the rule of getRsFieldValue: Y, T or TRUE in any case means true
				// and anything else false.
				result = (value1.equalsIgnoreCase("Y")
						|| value1.equalsIgnoreCase("T") || value1
						.equalsIgnoreCase("TRUE"));
			}
			return CosmosUtils.quotedStr((result ? "Y" : "N"));
		} else {
			return CosmosUtils.quotedStr(value.toString());
		}
	}

	/**
	 * Hands out the live handle after making sure it is open; code holding it is affected when
	 * swapDatabase or updateDatabase closes it.
	 */
	public SQLiteDatabase getDb() {
		connectToDatabase();
		return db;
	}

	/**
	 * Returns 1 when core_forms has a form with id 1, otherwise 0.
	 */
	public int getInitFormID() {

		int result = 0;
		connectToDatabase();
		Cursor cur = db.rawQuery("SELECT id FROM core_forms WHERE id = 1",
				null);
		try {
			checkMemory(cur.getCount());
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				result = cur.getInt(0);
			}
		} finally {
			cur.close();
		}
		return result;
	}

	/**
	 * Opens the connection first so SQLiteMetadata always gets an open handle.
	 */
	public SQLiteMetadata getMetadata(String tableName) {
		connectToDatabase();
		return SQLiteMetadata.getMetadataFor(tableName, db);
	}

	public boolean isCacheEvents() {
		return FCacheEvents;
	}

	public void setCacheEvents(boolean cacheEvents) {
		FCacheEvents = cacheEvents;
	}

	public boolean isCacheScripts() {
		return FCacheScripts;
	}

	public void setCacheScripts(boolean cacheScripts) {
		FCacheScripts = cacheScripts;
	}

	/**
	 * Empties both the script and event caches in one call.
	 */
	public void clearCache() {
		FCache.clear();
		System.gc();
	}

	/**
	 * Object id 0 means the object filter is left out of the query.
	 */
	public CosmosScript[] getEventScripts(int form_id, String event_name) {
		return getEventScripts(form_id, event_name, 0);
	}

	/**
	 * Form id 0 selects events registered with form_id 0.
	 */
	public CosmosScript[] getEventScripts(String event_name) {
		return getEventScripts(0, event_name, 0);
	}

	/**
	 * Returns the scripts attached to an event in exec_order, or null when there are none. The
	 * cache key has the form "Event.<name>.<form>.<object>", so ("OnClick", 3, 0) uses
	 * "Event.OnClick.3.0". A null result is cached too, so scripts added later are seen only after
	 * clearCache.
	 */
	public CosmosScript[] getEventScripts(int form_id, String event_name,
			int object_id) {
		connectToDatabase();
		
		String fCache_id = "Event." + event_name + "." + form_id + "."
				+ object_id;

		CosmosScript[] result = null;
		boolean foundCache = false;

		if (isCacheEvents() && FCache.containsKey(fCache_id)) {
			result = (CosmosScript[]) FCache.get(fCache_id);
			foundCache = true;
		}

		StringBuilder sql = new StringBuilder(256);

		if (foundCache == false) {
			sql.append("SELECT scr.id, scr.name, scr.language, scr.script ")
					.append("FROM core_event evt JOIN core_scripts scr ")
					.append("    ON scr.id = evt.script_id ")
					.append("WHERE event_name = ")
					.append(CosmosUtils.quotedStr(event_name))
					.append("     AND evt.form_id = ").append(form_id)
					.append(" ")
					.append((object_id == 0 ? "" : "    AND evt.object_id = "
							+ object_id + " ")).append("ORDER BY evt.exec_order ");

			// Runs only on a cache miss, when foundCache is still false.
			Cursor rs = db.rawQuery(sql.toString(), null);
			try {
				checkMemory(rs.getCount());
				int count = rs.getCount();

				if (count > 0) {
					result = new CosmosScript[count];
					int i = 0;
					rs.moveToFirst();

					while (!rs.isAfterLast()) {
						CosmosScript scr = new CosmosScript();

						scr.setId(rs.isNull(0) ? 0 : rs.getInt(0));
						scr.setName(rs.isNull(1) ? "" : rs.getString(1));
						scr.setLanguage(rs.isNull(2) ? "" : rs.getString(2));
						scr.setScript(rs.isNull(3) ? "" : rs.getString(3));

						result[i] = scr;
						rs.moveToNext();
						i++;
					}
				}
			} finally {
				rs.close();
			}

			if (FCacheEvents) {
				FCache.put(fCache_id, result);
			}
		}

		return result;
	}

	/**
	 * Copies the rows of sourceTb that match filter into destTb and returns how many INSERTs ran.
	 * Columns are matched by name against destTb's metadata. System columns, columns that destTb
	 * lacks and NULL values are left out of each row, and values are rendered for the destination
	 * column's type.
	 */
	public int copyTable(String sourceTb, String destTb, String fields,
			String filter) {
		int result = 0;
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(fields.equals("") ? "*" : fields).append(" FROM ")
				.append(sourceTb).append(filter.equals("") ? "" : " WHERE " +filter);

		// openQuery leaves the cursor on the first row, so the copy loop starts without another
		// move.
		Cursor rs = openQuery(sql.toString());

		if (rs.getCount() > 0) {

			SQLiteMetadata md = getMetadata(destTb);
			StringBuilder values;
			StringBuilder flds_aux;
			StringBuilder commandResult;
			int colCount = rs.getColumnCount();
			int[] indexes = new int[colCount];
			String[] fldNames = new String[colCount];

			for (int i = 0; i < colCount; i++) {

				String name = rs.getColumnName(i);

				fldNames[i] = name;
				indexes[i] = -1;

				if (!name.startsWith("__")) {
					// An index of -1 marks a column that is not copied.
					indexes[i] = md.indexOf(fldNames[i]);
				}
			}

			while (!rs.isAfterLast()) {
				flds_aux = new StringBuilder();
				values = new StringBuilder();
				commandResult = new StringBuilder();
				String comma = "";
				for (int i = 0; i < colCount; i++) {

					if ((indexes[i] >= 0) && (indexes[i] >= 0)) {

						try {

							String value = rs.getString(i);

							// NULL cells are omitted so the destination column takes its default.
							if (value == null) {
								continue;
							}

							flds_aux.append(comma).append(fldNames[i]);
							values.append(comma).append(fieldToSqlString(md.getFieldType(indexes[i]), value));
							comma = ", ";

						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				}

				commandResult.append("INSERT INTO ").append(destTb)
						.append(" (").append(flds_aux).append(") VALUES (")
						.append(values).append(")");
				
				db.execSQL(commandResult.toString());
				result++;
				rs.moveToNext();
			}

		}

		return result;
	}

	/**
	 * Returns every CORE_TASK row as a CosmosTask, or null when the table is empty; NULL numbers
	 * become 0 and NULL times "".
	 */
	public CosmosTask[] getTasks() {
		connectToDatabase();
		
		StringBuilder sql = new StringBuilder(256);

		sql.append(
				"SELECT id, script_id, init_time, end_time, interval, __recordId ")
				.append("FROM CORE_TASK ");

		Cursor rs = db.rawQuery(sql.toString(), null);

		CosmosTask[] result = null;

		try {
			checkMemory(rs.getCount());
			int count = rs.getCount();

			if (count > 0) {
				result = new CosmosTask[count];
				int i = 0;
				rs.moveToFirst();

				while (!rs.isAfterLast()) {
					CosmosTask task = new CosmosTask();

					task.setId(rs.isNull(0) ? 0 : rs.getInt(0));
					task.setScriptId(rs.isNull(1) ? 0 : rs.getInt(1));
					task.setInitTime(rs.isNull(2) ? "" : rs.getString(2));
					task.setEndTime(rs.isNull(3) ? "" : rs.getString(3));
					task.setInterval(rs.isNull(4) ? 0 : rs.getInt(4));
					task.setRecordId(rs.isNull(5) ? 0 : rs.getInt(5));

					result[i] = task;
					rs.moveToNext();
					i++;
				}
			}
		} finally {
			rs.close();
		}
		return result;

	}

	/**
	 * Same mapping as getTasks, applied to USER_TASK.
	 */
	public CosmosUserTask[] getUserTasks() {
		connectToDatabase();
		
		StringBuilder sql = new StringBuilder(256);

		sql.append(
				"SELECT id, script_id, init_time, end_time, interval, __recordId ")
				.append("FROM USER_TASK ");

		Cursor rs = db.rawQuery(sql.toString(), null);

		CosmosUserTask[] result = null;

		try {
			checkMemory(rs.getCount());
			int count = rs.getCount();

			if (count > 0) {
				result = new CosmosUserTask[count];
				int i = 0;
				rs.moveToFirst();

				while (!rs.isAfterLast()) {
					CosmosUserTask task = new CosmosUserTask();

					task.setId(rs.isNull(0) ? 0 : rs.getInt(0));
					task.setScriptId(rs.isNull(1) ? 0 : rs.getInt(1));
					task.setInitTime(rs.isNull(2) ? "" : rs.getString(2));
					task.setEndTime(rs.isNull(3) ? "" : rs.getString(3));
					task.setInterval(rs.isNull(4) ? 0 : rs.getInt(4));
					task.setRecordId(rs.isNull(5) ? 0 : rs.getInt(5));

					result[i] = task;
					rs.moveToNext();
					i++;
				}
			}
		} finally {
			rs.close();
		}
		return result;

	}

	/**
	 * Returns true when form 1 has no commands or core_scripts is empty; either case means the
	 * core definitions are missing.
	 */
	public boolean mayBeInconsistent() {
		
		boolean result = false;
		String count = (String) execScalarSQL("SELECT COUNT(*) FROM core_commands WHERE idForm = 1");
		
		if ((count == null) || (Integer.parseInt(count) == 0)) {
			result = true;

		} else {
			count = (String) execScalarSQL("SELECT COUNT(*) FROM core_scripts");
			
			if ((count == null) || (Integer.parseInt(count) == 0)) {
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * For each dataset row, takes the template in sqlFieldBlob, replaces each [field] with obj's
	 * value, and writes it to a file named by sqlFieldFileName under fileName, plus the row's
	 * sqlFieldPath folder when one is given. For example "Hello [nome]" with nome = Ana writes
	 * "Hello Ana". Directories are created as needed. The first file that cannot be opened returns
	 * false, and files already written stay.
	 */
	public boolean tblContentToFiles(String fileName, CosmosDataSet tb, String sqlFieldBlob,
			String sqlFieldFileName, String sqlFieldPath, CosmosObject obj) {
			boolean result = false;
			tb.first();
			while (!tb.isEof()) {
				
				String htmlPattern = tb.getFieldValue(sqlFieldBlob).toString();
				
				if (obj != null) {
					for (int i = 0; i < obj.getFieldCount(); i++) {
						String fldName = obj.getFieldName(i);
						htmlPattern = htmlPattern.replace("[" + fldName + "]", obj.getValue(fldName).toString());
					}
				}
				
				String file = tb.getFieldValue(sqlFieldFileName).toString();
				String filePath = (sqlFieldPath == null || sqlFieldPath.equals("")? fileName : fileName + "/" + tb.getFieldValue(sqlFieldPath).toString());
				String fullFilePath = CosmosUtils.getFullPath(filePath) + "/" + file;
				// The directory is created before the PrintStream opens the file inside it.
				CosmosUtils.forceDirectories(CosmosUtils.getFullPath(filePath));
				File f = new File(fullFilePath);
				
				try {
					PrintStream printer = new PrintStream(f);
					try {
						printer.print(htmlPattern);
						printer.flush();
					} finally {
						printer.close();
					}
				} catch (FileNotFoundException e) {
					return result;
				}
				tb.next();
			}	
			result = true;
				
			return result;
}

	/**
	 * Schema creation is a no-op; the database file is expected to exist already.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
	}

	/**
	 * Version upgrades are a no-op; checkNewFields adds missing columns instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	
}
