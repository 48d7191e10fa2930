/*
 * Describes one filter condition, either as a field, operator and value triple or as a plain SQL
 * fragment, and the plain flag tells which. The real field name and real plain filter start as
 * copies of the given field or SQL. They can be changed separately, while equality keeps using the
 * values as given.
 */
package cosmos.android.dataacess;

public class DataFilter  {
	
	private String field;
	private String operator;
	private String value;
	private boolean plain;
	private String plainFilter;
	private String realFieldName;
	private String realPlainFilter;
	
	public DataFilter(String fld, String opState, String val) {
		super();
		this.field = fld;
		this.realFieldName = fld;
		this.operator = opState;
		this.value = val;
		this.plain = false;
	}

	
	public DataFilter(String plainSQL) {
		this.plainFilter = plainSQL;
		this.realPlainFilter = plainSQL;
		this.plain = true;
	}
	
	
	
	@Override
	public boolean equals(Object obj) {
		
		// obj must be a DataFilter, otherwise a ClassCastException is thrown. Only the values as
		// given are compared, never the real ones. For a non-plain filter, a null field, operator
		// or value on this side throws a NullPointerException.
		DataFilter df = (DataFilter)obj ;
		if (this.plain) {
			return (df.plain && plainFilter.equals(df.plainFilter));
		} else {
			return (!df.plain && field.equals(df.field) && operator.equals(df.operator) && value.equals(df.value));
		}
	}


	public String getField() {
		return field;
	}

	public void setField(String fld) {
		this.field = fld;
		this.realFieldName = fld;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String opState) {
		this.operator = opState;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String val) {
		this.value = val;
	}


	public boolean isPlain() {
		return plain;
	}


	public void setPlain(boolean plain) {
		this.plain = plain;
	}

	public String getPlainFilter() {
		return plainFilter;
	}

	public void setPlainFilter(String plainFilter) {
		this.plainFilter = plainFilter;
		this.realPlainFilter = plainFilter;
	}



	public String getRealFieldName() {
		return realFieldName;
	}



	public void setRealFieldName(String realFieldName) {
		this.realFieldName = realFieldName;
	}



	public String getRealPlainFilter() {
		return realPlainFilter;
	}



	public void setRealPlainFilter(String realPlainFilter) {
		this.realPlainFilter = realPlainFilter;
	}

}
