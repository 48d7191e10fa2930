/*
 * Script functions that run SQL through the DBACore singleton. Each takes the first parameter from
 * proc.getParam, evaluates it as a script expression to get the SQL text, and returns null when
 * that parameter is empty. Results are a success flag, a single wrapped value, a dataset object
 * over an open cursor, or a CosmosObject holding one row.
 */
package cosmos.android.scrim;

import android.database.Cursor;

import cosmos.android.dataacess.CosmosDataSet;
import cosmos.android.dataacess.CosmosNativeObject;
import cosmos.android.dataacess.CosmosObject;
import cosmos.android.dataacess.DBACore;

public class SqlEval implements FnEval
{
	public void registerFunctions(FnRegistry registry)
	{
		registry.register("sqlexec", this::evaluateSqlexec);
		registry.register("sqlexecscalar", this::evaluateSqlexecscalar);
		registry.register("sqlispresent", this::evaluateSqlispresent);
		registry.register("sqlopen", this::evaluateSqlopen);
		registry.register("sqlopenrec", this::evaluateSqlopenrec);
	}

	public ScrVar evaluateFunction(ScrBaseProc proc, String name, String param)
	{
		if (name.equals("sqlexec"))
			return evaluateSqlexec(proc, param);
		else if (name.equals("sqlexecscalar"))
			return evaluateSqlexecscalar(proc, param);
		else if (name.equals("sqlispresent"))
			return evaluateSqlispresent(proc, param);
		else if (name.equals("sqlopen"))
			return evaluateSqlopen(proc, param);
		else if (name.equals("sqlopenrec"))
			return evaluateSqlopenrec(proc, param);
		return null;
	}

	private ScrVar evaluateSqlexec(ScrBaseProc proc, String param)
	{
		ScrVar result = null;
		String sql = proc.getParam(param, 0);
		if (!sql.equals(""))
		{
			// The parameter is an expression, so its evaluated string is the SQL that is actually
			// run.
			sql = proc.evaluate(sql).getAsString();
			// Starts false and turns true only if execSQL returns without throwing; any exception
			// leaves it false.
			result = new ScrVar(false);
			try
			{
				DBACore.getInstance().execSQL(sql);
				result.setAsBoolean(true);
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	private ScrVar evaluateSqlexecscalar(ScrBaseProc proc, String param)
	{
		String sql = proc.getParam(param, 0);
		if (!sql.equals(""))
		{
			sql = proc.evaluate(sql).getAsString();
			Object obj = DBACore.getInstance().execScalarSQL(sql);
			// A null scalar yields null, the same as an empty parameter; otherwise the Object
			// constructor picks the storage by runtime type.
			if (obj != null)
				return new ScrVar(obj);
		}
		return null;
	}

	private ScrVar evaluateSqlispresent(ScrBaseProc proc, String param)
	{
		// Always true, whatever the parameter.
		return new ScrVar(true);
	}

	private ScrVar evaluateSqlopen(ScrBaseProc proc, String param)
	{
		ScrVar result = null;
		String sql = proc.getParam(param, 0);
		if (!sql.equals(""))
		{
			sql = proc.evaluate(sql).getAsString();
			// The cursor stays open and is handed to CosmosDataSet.
			result = new ScrVar(new CosmosNativeObject(new CosmosDataSet(DBACore.getInstance().openQuery(sql))));
		}
		return result;
	}

	private ScrVar evaluateSqlopenrec(ScrBaseProc proc, String param)
	{
		String sql = proc.getParam(param, 0);
		if (!sql.equals(""))
		{
			sql = proc.evaluate(sql).getAsString();
			Cursor c = DBACore.getInstance().openQuery(sql);
			// No rows gives null once the cursor is closed below.
			if (c.getCount() > 0)
			{
				CosmosObject row = new CosmosObject();
				for (int i = 0; i < c.getColumnCount(); i++)
					if (!c.isNull(i))
						row.setValue(c.getColumnName(i), c.getString(i));
				c.close();
				return new ScrVar(row);
			}
			c.close();
		}
		return null;
	}
}
