/*
 * Provides the script list functions append, find, insert, list, nth and remove, reachable either
 * through registered method references or by name via evaluateFunction. Each evaluator pulls its
 * arguments one at a time from the raw parameter string with getParam and treats an empty string
 * as a missing argument. It evaluates each argument through the ScrBaseProc. List arguments must
 * evaluate to a CosmosNativeObject that wraps a CosmosList, and that list is changed in place.
 */
package cosmos.android.scrim;

import android.util.Log;

import cosmos.android.dataacess.CosmosList;
import cosmos.android.dataacess.CosmosNativeObject;

public class ListEval implements FnEval {

	@Override
	public void registerFunctions(FnRegistry registry) {

		// Registers the same six evaluators that evaluateFunction dispatches by name.
		registry.register("append", this::evaluateAppend);
		registry.register("find", this::evaluateFind);
		registry.register("insert", this::evaluateInsert);
		registry.register("list", this::evaluateList);
		registry.register("nth", this::evaluateNth);
		registry.register("remove", this::evaluateRemove);
	}

	@Override
	public ScrVar evaluateFunction(ScrBaseProc proc, String fname, String xparams) {
		
		// A name not matched below falls through to null.
		if (fname.equals("append")) {
			return evaluateAppend(proc, xparams);
		}
		else 
			if (fname.equals("find")) {
				return evaluateFind(proc, xparams);
			}
			else 
				if (fname.equals("insert")) {
					return evaluateInsert(proc, xparams);
				}
				else 
					if (fname.equals("list")) {
						return evaluateList(proc, xparams);
					}
					else 
						if (fname.equals("nth")) {
							return evaluateNth(proc, xparams);
						}
						else 
							if (fname.equals("remove")) {
								return evaluateRemove(proc, xparams);
							}
		
		return null;
	}
	
	/**
	 * Appends the second list's contents to the first list and returns a new CosmosNativeObject
	 * wrapping that same, now changed, first list. A missing first or second argument returns
	 * null.
	 */
	private ScrVar evaluateAppend(ScrBaseProc proc, String xparams) {

		String xparam1 = proc.getParam(xparams, 0);
		if (!xparam1.equals("")) {
			CosmosNativeObject listObj = (CosmosNativeObject) proc.evaluate(xparam1).getAsObject();
			CosmosList list = (CosmosList) listObj.getNativeObject();
				
			String xparam2 = proc.getParam(xparams, 1);
			if (!xparam2.equals("")) {

				CosmosNativeObject list2Obj = (CosmosNativeObject) proc.evaluate(xparam2).getAsObject();
				CosmosList list2 = (CosmosList) list2Obj.getNativeObject();
				list.append(list2);
				return new ScrVar(new CosmosNativeObject(list));
			}			
		}
		return null;				
		
	}
	
	private ScrVar evaluateFind(ScrBaseProc proc, String xparams) {
		
		// Stays -1 unless both list and item are given; the optional third argument is the start
		// position, 0 by default.
		ScrVar result = new ScrVar(-1);

		String xparam1 = proc.getParam(xparams, 0);
		if (!xparam1.equals("")) {
			CosmosNativeObject listObj1 = (CosmosNativeObject) proc.evaluate(xparam1).getAsObject();
			CosmosList list = (CosmosList) listObj1.getNativeObject();
				
			String xparam2 = proc.getParam(xparams, 1);
			if (!xparam2.equals("")) {
				ScrVar itemVar = proc.evaluate(xparam2);

				int position = 0;					
				String xparam3 = proc.getParam(xparams, 2);
				if (!xparam3.equals("")) {
					position = proc.evaluate(xparam3).getAsInteger();
				}
				result.setAsInteger(list.find(itemVar, position));
			}			
		}		
		return result;			
	}
	
	private ScrVar evaluateInsert(ScrBaseProc proc, String xparams) {

		ScrVar result = new ScrVar(-1);
		
		String xparam1 = proc.getParam(xparams, 0);
		if (!xparam1.equals("")) {
			CosmosNativeObject listObj1 = (CosmosNativeObject) proc.evaluate(xparam1).getAsObject();
			CosmosList list = (CosmosList) listObj1.getNativeObject();
				
			String xparam2 = proc.getParam(xparams, 1);
			if (!xparam2.equals("")) {
				ScrVar itemVar = proc.evaluate(xparam2);

				// With a third argument the item goes at that position, otherwise insert(item) is
				// used; either way the result is the position the list reports, or -1 when the
				// list or item is missing.
				int position = -1;
				String xparam3 = proc.getParam(xparams, 2);
				if (!xparam3.equals("")){
					position = proc.evaluate(xparam3).getAsInteger();
					position = list.insert(itemVar, position);
				} else {
					position = list.insert(itemVar);
				}
				result.setAsInteger(position);					
			}
		}		
		return result;			
	}
	
	private ScrVar evaluateList(ScrBaseProc proc, String xparams) {
		
		CosmosList list = new CosmosList();
		
		// The returned var wraps this same list object, so the items inserted below end up in the
		// result.
		ScrVar result = new ScrVar(new CosmosNativeObject(list));
		
		int i = 0;
		String xparam = proc.getParam(xparams, 0);
		// Reads arguments until the first empty one; for list(a, b), indexes 0 and 1 are inserted
		// and index 2 ends the loop, giving two items.
		while (!xparam.equals("")) {
			list.insert(proc.evaluate(xparam));
			
			i++;
			xparam = proc.getParam(xparams, i);
		}		
		return result;			
	}
	
	/**
	 * Unlike the other functions, the index comes first and the list second. Any exception from
	 * get is logged only in debug mode and yields null, as does a missing argument.
	 */
	private ScrVar evaluateNth(ScrBaseProc proc, String xparams) {
		
		String xparam1 = proc.getParam(xparams, 0);
		if (!xparam1.equals("")) {
			int item = proc.evaluate(xparam1).getAsInteger();
			
			String xparam2 = proc.getParam(xparams, 1);
			if (!xparam2.equals("")) {
				CosmosNativeObject listObj1 = (CosmosNativeObject) proc.evaluate(xparam2).getAsObject();
				CosmosList list = (CosmosList) listObj1.getNativeObject();
				
				try {
					return list.get(item);
				} catch (Exception e) {
					if (SysParams.getInstance().DebugMode)
						Log.e("COSMOS.DEBUG", e.getMessage());
				}
			}
		}
		return null;
	}	
	
	private ScrVar evaluateRemove(ScrBaseProc proc, String xparams) {
		
		// Stays false unless remove returns without throwing; exceptions are logged only in debug
		// mode.
		ScrVar result = new ScrVar(false);
		
		String xparam1 = proc.getParam(xparams, 0);
		if (!xparam1.equals("")) {
			CosmosNativeObject listObj = (CosmosNativeObject) proc.evaluate(xparam1).getAsObject();
			CosmosList list = (CosmosList) listObj.getNativeObject();
			
			String xparam2 = proc.getParam(xparams, 1);
			if (!xparam2.equals("")) { 
				int item = proc.evaluate(xparam2).getAsInteger();					
				try {
					list.remove(item);
					result.setAsBoolean(true);
				} catch (Exception e) {
					if (SysParams.getInstance().DebugMode)
						Log.e("COSMOS.DEBUG", e.getMessage());
				}
			}
		}		
		return result;			
	}
}
