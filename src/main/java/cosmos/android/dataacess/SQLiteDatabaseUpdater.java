/*
 * Rebuilds an existing SQLite database on a template schema: beforeUpdate copies the template to
 * databasePath + ".tmp", opens that copy and the live database, and attaches the live file as
 * "old"; update then walks every table of the copy and pulls across the columns both schemas
 * share; afterUpdate detaches, swaps the files and deletes the template. The steps must run in
 * that order, because tempPath, tempDB and oldDB are only set in beforeUpdate and are read by the
 * later steps.
 */
package cosmos.android.dataacess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cosmos.android.CosmosUtils;

import java.io.File;
import java.io.IOException;

public class SQLiteDatabaseUpdater extends DatabaseUpdater {
	
	/**
	 * Live database file, read through oldDB and in the end replaced by the rebuilt copy, with the
	 * original kept as databasePath + ".old".
	 */
	String databasePath;
	/**
	 * Template database holding the target schema; it is deleted once the swap succeeds.
	 */
	String emptyPath;
	String tempPath;
	
	SQLiteDatabase oldDB;
	SQLiteDatabase tempDB;

	public SQLiteDatabaseUpdater(String databasePath, String asset) {
		super();
		this.databasePath = databasePath;
		this.emptyPath = asset;
	}        
	
	@Override
	public boolean canUpdate() {
		boolean result = false;
		File file = new File(emptyPath);
		result = file.exists();
		
		if (result) {
			file = new File(databasePath);
			result = file.exists();
		}
		return result;
	}
	
	@Override
	public void beforeUpdate() throws Exception {
		super.beforeUpdate();
		
		setMessage("Inicializando...");
		
		// For example "/data/app.db" becomes "/data/app.db.tmp"; the copy receives the data, so
		// the template itself stays unchanged.
		tempPath = databasePath + ".tmp";
		CosmosUtils.copyFile(emptyPath, tempPath, true, true);
		
		tempDB = SQLiteDatabase.openDatabase(tempPath, null, SQLiteDatabase.OPEN_READWRITE);
		oldDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
		
		// Attaching exposes the live tables as old.<table> inside tempDB, which is where the
		// REPLACE INTO in updateTable reads from.
		String sql = "ATTACH DATABASE '"+databasePath+"' AS old";
		tempDB.execSQL(sql);
	}
	
	public boolean tableExists(String name) {
		boolean result = false;
		// LIKE makes the name match case-insensitive for ASCII names.
		String sql = "SELECT name FROM sqlite_master where type like 'table' and name like ?";
		String[] args = new String[] {name};
    	Cursor cursor = oldDB.rawQuery(sql, args);
    	try {
    		result = (cursor.getCount() > 0);
    	} finally {
    		cursor.close();
    	}
    	return result;
	}
	
	/**
	 * Copies rows only for columns present in both schemas, compared case-insensitively and
	 * quoted; new columns get their defaults and dropped ones are left behind. Example: template
	 * (id, name, email) and old (ID, name) give REPLACE INTO t("id", "name") SELECT "id", "name"
	 * FROM old.t.
	 */
	public void updateTable(String table) {
		StringBuffer cols = new StringBuffer("");		
		// A table that exists only in the template keeps whatever the template copy holds.
		if (tableExists(table)) {
			
			SQLiteMetadata metadataTemp = SQLiteMetadata.getMetadataFor(table, tempDB);
			SQLiteMetadata metadataOld = SQLiteMetadata.getMetadataFor(table, oldDB);
			
			int fieldCount = metadataTemp.getFieldCount();
			int i = 0;
			int j = 0;
			for (i=0; i<fieldCount;i++) {
				String field = metadataTemp.getFieldName(i);
				j = metadataOld.indexOf(field);
				if (j >= 0) {
					if (cols.length() > 0) {
						cols.append(", ");
					}
					cols.append("\"");
					cols.append(field);
					cols.append("\"");
			}
			}
			
			if (cols.length() > 0) {
				// REPLACE lets old rows overwrite template rows that share a primary or unique key
				// instead of failing.
				String sql = "REPLACE INTO "+table+"("+cols+") SELECT "+cols+" FROM old."+table;
				Log.i("COSMOS UPDT BASE", sql);
				tempDB.execSQL(sql);
			}
			
		}
	}

	@Override
	public void update()  throws Exception {
		// The table list comes from the template, so its schema decides which tables are filled.
		String[] tables = SQLiteMetadata.listTables(tempDB);
		setProgress(0, tables.length);
		for (int i=0; i<tables.length; i++) {
			setMessage("Atualizando "+tables[i]+"...");
			updateTable(tables[i]);
			setProgress(i+1,tables.length);
		}
	}

	@Override
	public void afterUpdate()  throws Exception {
		File file1 = new File(databasePath);
		File file2 = new File(tempPath);
		File file3 = new File(emptyPath);
		
		setMessage("Finalizando...");

		super.afterUpdate();
		
		String sql = "DETACH DATABASE old";
		tempDB.execSQL(sql);
		// If this first rename fails, nothing has moved yet and the live file is untouched.
		if (!file1.renameTo(new File(databasePath+".old"))) {
			throw new IOException("Nao foi possivel renomear o arquivo \""+databasePath+"\"");
		}
		if (!file2.renameTo(new File(databasePath))) {
			// Puts the original back under its own name before reporting the failed swap.
			new File(databasePath+".old").renameTo(file1);
			throw new IOException("Nao foi possivel renomear o arquivo \""+tempPath+"\"");
		}
		
		tempDB.close();
		oldDB.close();
		
		// Deleting the template makes canUpdate return false afterwards.
		file3.delete();
	
	}

}
