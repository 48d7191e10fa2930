package cosmos.android.dataacess;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteMetadata {
	
	/**
	 * One column as reported by table_info, with the declared type text as written in the schema.
	 */
	public static class Field {
		public String name;
		public String type;
		
		public Field(String name, String type) {
			this.name = name;
			this.type = type;
		}
	}
	
	public static final String INTEGER_TYPE = "integer";
	public static final String TEXT_TYPE = "text";
	public static final String STRING_TYPE = "string";
	public static final String VARCHAR_TYPE = "varchar";
	public static final String CHAR_TYPE = "char(1)";
	public static final String DATETIME_TYPE = "datetime";
	public static final String DATE_TYPE = "date";
	public static final String BOOLEAN_TYPE = "boolean";
	public static final String FLOAT_TYPE = "float";

	/**
	 * Columns in the order table_info returns them.
	 */
	private Field[] fields;
	
	public SQLiteMetadata(Field[] fields) {
		super();
		this.fields = fields;
	}
	
	public Field getField(int i) {
		return fields[i];
	}
	
	public int getFieldCount() {
		return fields.length;
	}
	
	public String getFieldType(int i) {
		return fields[i].type;
	}
	
	public String getFieldName(int i) {
		return fields[i].name;
	}
	
	/**
	 * Case-insensitive lookup returning the first match, or -1 when absent; with fields (id,
	 * Name), indexOf("name") gives 1.
	 */
	public int indexOf(String field) {
		for (int i=0; i<fields.length; i++) {
			if (fields[i].name.compareToIgnoreCase(field)==0) {
				return i;
			}
		}
		return -1;
	}
	
	public static SQLiteMetadata getMetadataFor(String table, SQLiteDatabase database) {
		SQLiteMetadata result = null;
		String sql = "PRAGMA table_info("+table+")";
    	Cursor cursor = database.rawQuery(sql, null);
    	try {
    		int count = cursor.getCount();
    		if (count > 0) {
    			cursor.moveToFirst();
    			int indexName = cursor.getColumnIndex("name");
    			int indexType = cursor.getColumnIndex("type");
    			Field[] fields = new Field[count];
    			int i=0;
    			while (!cursor.isAfterLast()) {
    				fields[i] = new Field(cursor.getString(indexName), cursor.getString(indexType));
    				cursor.moveToNext();
    				i++;
    			}
    			
    			result = new SQLiteMetadata(fields);
    		}
    	} finally {
    		cursor.close();
    	}
		return result;
	}
	
	/**
	 * Returns null, not an empty array, when there are no tables; internal tables such as
	 * sqlite_sequence are listed too when present.
	 */
	public static String[] listTables(SQLiteDatabase database) {
		String[] result = null;
		String sql = "SELECT name FROM sqlite_master where type like 'table'";
    	Cursor cursor = database.rawQuery(sql, null);
    	try {
    		int count = cursor.getCount();
    		if (count > 0) {
    			result = new String[count];
    			cursor.moveToFirst();
    			int i=0;
    			while (!cursor.isAfterLast()) {
    				result[i] = cursor.getString(0);
    				cursor.moveToNext();
    				i++;
    			}
    		}
    	} finally {
    		cursor.close();
    	}
    	return result;
	}
	
	/**
	 * Same as listTables but for views, also returning null when none exist.
	 */
	public static String[] listViews(SQLiteDatabase database) {
		String[] result = null;
		String sql = "SELECT name FROM sqlite_master where type like 'view'";
    	Cursor cursor = database.rawQuery(sql, null);
    	try {
    		int count = cursor.getCount();
    		if (count > 0) {
    			result = new String[count];
    			cursor.moveToFirst();
    			int i=0;
    			while (!cursor.isAfterLast()) {
    				result[i] = cursor.getString(0);
    				cursor.moveToNext();
    				i++;
    			}
    		}
    	} finally {
    		cursor.close();
    	}
    	return result;
	}

}
