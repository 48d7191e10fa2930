/*
 * Extends CosmosObject with a record id and a dirty flag. Each setter also writes its value into
 * the object's fields, under "__recordId" and "__dirty", so the control values travel with the
 * other fields.
 */
package cosmos.android.dataacess;

//CLASSE HERDADA PARA INCLUIR CAMPOS INTERNOS DE CONTROLE
public class CosmosDbObject extends CosmosObject
{
	private int recordId;
	private boolean dirty;
	
	public int getRecordId() {return recordId;}
	
	public boolean getDirty() {return dirty;}
	public void setDirty(boolean Value) 
	{
		dirty = Value;
		// The flag is mirrored as "Y" or "N".
		setValue("__dirty", dirty ? "Y" : "N");
	}
	
	public void setRecordId(int value) 
	{
		recordId = value;
		setValue("__recordId", recordId);
	}
	
	public CosmosDbObject()
	{
		super();
	}
	
	/**
	 * Copies each field of Value by name. The recordId and dirty members keep their defaults even
	 * if "__recordId" or "__dirty" are copied as fields.
	 */
	public CosmosDbObject(CosmosObject Value)
	{
		for (int i = 0; i < Value.getFieldCount(); i++)
		{
			String ColumnName = Value.getFieldName(i);
			setValue(ColumnName, Value.getValue(ColumnName));
		}
	}
}
