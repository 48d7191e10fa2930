/*
 * Holds the field layout parsed from a database's app info and sort info blocks. setInfo turns the
 * app info bytes into a version string and a list of named, typed PdbField objects. From the sort
 * info it builds PdbSortedField entries that point back into that same field array. The getters
 * hand these objects out directly, and PalmDatabase stores each record's values into the returned
 * PdbField objects.
 */
package cosmos.android.pdb;

public class CnntDatabaseInfo 
{
	private String 			version = "";    
	private PdbField[] 		fields = null;    
	private PdbSortedField[] sortedFields;    
	private boolean  		sorted = false;
    
	public Integer 			FieldCount;

	public CnntDatabaseInfo()
	{
	}
	 
	public String getVersion()
	{
		return version;
	}
	
	public PdbField getPdbField(int index)
	{
		return fields[index];
	}
	
	public PdbField[] getPdbFields()
	{
		return fields;
	}
	    
	public PdbSortedField[] getPdbSortedFields() 
	{
		return sortedFields;	
	}
	    
	public boolean getSorted()
	{
		return sorted;
	}
	
	public Integer getFieldCount()
	{
		// Counts parsed fields rather than using the public FieldCount member, and gives 0 until
		// setInfo has parsed app info.
		return fields == null ? 0 : fields.length;
	}
	
    public void setInfo(byte[] appInfo, byte[] sortInfo)
    {
    	Integer i = 0;
    	
        // App info is read as text split at its first three NUL characters: version, tab-separated
        // field names, then one type character per field. "1.0\0Name\tAge\0AB\0" gives version
        // "1.0" and fields Name of type 'A' and Age of type 'B'. Fewer than three NULs, or fewer
        // type characters than names, makes substring or charAt throw.
        if (appInfo != null)
        {
        	String Info = "";
            for (i = 0; i < appInfo.length; i++)
            	Info += (char)appInfo[i];
        
            int index0 = Info.indexOf( 0 );
            int index1 = Info.indexOf( 0, index0 + 1 );
            int index2 = Info.indexOf( 0, index1 + 1 );
            String[] propriedades = { Info.substring( 0, index0 ), Info.substring( index0 + 1, index1 ), Info.substring( index1 + 1, index2 ) };
            
            this.version = propriedades[ 0 ];
            String[] fieldsName = propriedades[ 1 ].trim().split("\t");
            this.fields = new PdbField[fieldsName.length];
                        
            String fieldType = propriedades[ 2 ];
            
            for (i = 0; i < fieldsName.length; i++)
                this.fields[i] = new PdbField(fieldType.charAt(i), fieldsName[i]);
        }
        
        // Byte 0 equal to 1 marks the data sorted. From byte 2 on, the absolute value of each
        // entry is a field index and its sign the direction: {1,0,2,-1} yields fields[2] with true
        // and fields[1] with false. Non-zero bytes are counted, then taken consecutively from byte
        // 2, so they must come before any zero.
        if (sortInfo != null)
        {
            this.sorted = (sortInfo[0] == 1);
            
            Integer sortFieldsLength = 0;
            
            for (i = 2; i < sortInfo.length; i++)
                if (sortInfo[i] != 0)
                    sortFieldsLength++;
            
            if (sortFieldsLength > 0)
            {
                this.sortedFields = new PdbSortedField[sortFieldsLength];

                for (i=0; i<sortFieldsLength; i++)
                {
                	Integer fieldIndex = (int)sortInfo[i + 2];
                	// An index at or past the field count, or any index when no app info was
                	// parsed, throws.
                	if (this.fields == null || Math.abs( fieldIndex ) >= this.fields.length)
                		throw new IllegalArgumentException("Invalid sort field index");
                    this.sortedFields[i] = new PdbSortedField(this.fields[ Math.abs( fieldIndex ) ], fieldIndex > 0);
                }
            }
        }
    }
}
