/*
 * Wraps an Android Cursor as a record set with row navigation, field access and record snapshots.
 * The cursor owns the position, so next, first and setRowNo move it, and isEof reports moving past
 * the last row. Column numbers taken or returned by getFieldValue(int) and getColumnIndex start at
 * 1, while the cursor itself counts from 0. When autoClose is true, finalization closes a cursor
 * left open.
 */
package cosmos.android.dataacess;

import android.database.Cursor;
import android.util.Log;

import cosmos.android.scrim.SysParams;

public class CosmosDataSet
{
  private Cursor cursor;
  private boolean autoClose;
  private CosmosObject CurrentRecord;

  public CosmosDataSet(Cursor Source)
  {
    this.cursor = Source;
    // The single-argument constructor defaults to closing the cursor on finalization.
    this.autoClose = true;
  }

  public CosmosDataSet(Cursor Source, boolean AutoClose)
  {
    this.cursor = Source;
    this.autoClose = AutoClose;
  }
  
  @Override
  protected void finalize() throws Throwable
  {
    // The cursor is closed only when autoClose is on and it is still open; in debug mode the close
    // is also logged.
    if (autoClose && !cursor.isClosed())
    {
      if (SysParams.getInstance().DebugMode)
      {
        Log.i("COSMOS.DATABASE", "Fechando cursor aberto: " + cursor.toString());
      }
      
      cursor.close();
    }
    
    super.finalize();
  }

  public int getRowNo()
  {
    return cursor.getPosition();
  }

  public void setRowNo(int Value)
  {
    cursor.moveToPosition(Value);
  }

  public boolean isEof()
  {
    return cursor.isAfterLast();
  }

	/**
	 * Builds a fresh CosmosObject from the cursor's current row, storing each column under its
	 * name as a string. SQL NULL columns are skipped, so they are absent rather than present and
	 * empty.
	 */
	public CosmosObject getCurrentRecord()
	{
    CosmosObject result = new CosmosObject();

    for (int i = 0; i < cursor.getColumnCount(); i++)
	  {
      if (!cursor.isNull(i))
      {
        result.setValue(cursor.getColumnName(i), cursor.getString(i));
      }
	  }

    return result;
	}

  public void close()
  {
    cursor.close();
  }

  public void next()
  {
    cursor.moveToNext();
  }

  public void first()
  {
    cursor.moveToFirst();
  }

  public Object getFieldValue(String Name)
  {
    int Col = cursor.getColumnIndex(Name);
    
    if (Col < 0)
      return null;
    else
      return cursor.getString(Col);
  }

  /**
   * colNo is 1-based: passing 1 reads cursor column 0.
   */
  public Object getFieldValue(int colNo)
  {
    return cursor.getString(colNo - 1);
  }
  
  public int getColumnIndex(String Name)
  {
    // Adds 1 to match the 1-based numbering of getFieldValue(int); a missing column gives -1 + 1 =
    // 0.
    return cursor.getColumnIndex(Name) + 1;
  }
  
  public int getRecordCount()
  {
    return cursor.getCount();
  }
  
  public Cursor getCursor()
  {
    return cursor;
  }
}
