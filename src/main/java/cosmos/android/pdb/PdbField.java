package cosmos.android.pdb;

/**
 * One field of a Palm database: its PdbFieldType code, its name and its value in the record that
 * was read last.
 */
public class PdbField
{
	private int type;
	private String name;
	private Object value;

	public PdbField(int type, String name)
	{
		this.type = type;
		this.name = name;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}
}
