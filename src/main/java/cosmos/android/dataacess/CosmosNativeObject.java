/*
 * Exposes an arbitrary Java object as a CosmosObject whose properties are read and written by name
 * through reflection. Reads try a public field first, then a public no-argument method named "get"
 * plus the name. Writes try a public field first, then a one-argument method named "set" plus the
 * name, with castValue turning string input into the target type. A dotted name resolves its first
 * segment here and passes the rest to the result, which is wrapped in a new CosmosNativeObject
 * when it is not already a CosmosObject. Timings are logged only when SysParams reports DebugMode.
 */
package cosmos.android.dataacess;

import android.util.Log;

import cosmos.android.CosmosUtils;
import cosmos.android.scrim.SysParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.sql.Date;

public class CosmosNativeObject extends CosmosObject {
	private Object nativeObject;

	public CosmosNativeObject(Object nativeObject) {
		super();
		this.nativeObject = nativeObject;
	}
	
	public CosmosNativeObject() {
		super();
	}

	public Object getNativeObject() {
		return nativeObject;
	}


	public void setNativeObject(Object nativeObject) {
		this.nativeObject = nativeObject;
	}
	
	/**
	 * Converts string input to the destination type and passes every other value through
	 * unchanged. That includes null, values whose class already equals destType, and strings bound
	 * for types not listed below.
	 */
	private Object castValue(Object value, Type destType){
		if(value == null || value.getClass().equals(destType)){
			return value;
		}

		if(value instanceof java.lang.String){
			String s = (String) value;
			if(destType.equals(Boolean.class)){
				return s.equals("true");
			}
			
			if(destType.equals(boolean.class)){
				return s.equals("true");
			}

			if(destType.equals(Double.class)){
				return new Double(s);
			}
			
			if(destType.equals(double.class)){
				return Double.parseDouble(s);
			}

			if(destType.equals(Float.class)){
				return new Float(s);
			}
			
			if(destType.equals(float.class)){
				return Float.parseFloat(s);
			}

			if(destType.equals(Integer.class)){
				// The int cast truncates toward zero, so "20.7" becomes 20 and "-1.5" becomes -1.
				return new Integer((int)Float.parseFloat(s));  // falar assim pra dar certo com Strings tipo "20.0"
			}
			
			if(destType.equals(long.class)){
				return Long.parseLong(s); 
			}

			if(destType.equals(int.class)){
				return ((int)Float.parseFloat(s));
			}

			if(destType.equals(Date.class)){
				try {
					// If parsing fails the exception is swallowed and the original string is
					// returned.
					value = new Date(CosmosUtils.parseDateDef(s, null).getTime());
				} catch (Exception e) {
					
				}
			}
			
		}
		
		return value;
	}

	@Override
	public Object getValue(String property) {
		Object ret = null;
		
		long t = System.currentTimeMillis();
		// Only the first dot splits, so "a.b.c" gives s1 "a" and s2 "b.c". A name starting with a
		// dot has n of 0 and is looked up whole.
		int n = property.indexOf('.');
		
		if (n > 0) {
			String s1 = property.substring(0,n);
			String s2 = property.substring(n+1);
			try {
				try {
					ret = nativeObject.getClass().getField(s1).get(nativeObject);
				} catch (SecurityException  | NoSuchFieldException e) {
					// The getter name keeps the segment's case as given, so "Name" looks for
					// getName while "name" looks for getname.
					ret = nativeObject.getClass().getMethod("get"+s1).invoke(nativeObject);
				}
			} catch (Exception e1) {
			}
			
			// Any reflection failure above leaves ret null, so an unreachable or null intermediate
			// value ends the chain with null instead of an exception.
			if (ret == null) {
				return null;
			}
			CosmosObject dados = (ret instanceof CosmosObject) ? (CosmosObject) ret : new CosmosNativeObject(ret);
			
			return dados.getValue(s2);
			
		}
		
		boolean found = false;
		try {
			ret = nativeObject.getClass().getField(property).get(nativeObject);
			found = true;
			if (SysParams.getInstance().DebugMode) {
				Log.i("COSMOS.REFLECTION", "getValue("+property+") retornando "+ret+ " em "+ (System.currentTimeMillis()-t) + "milisegundos (por field)");
			}
		} catch (SecurityException  e) {
			Method m;
			try {
				m = nativeObject.getClass().getMethod("get"+property);
				ret = m.invoke(nativeObject);
				found = true;
				if (SysParams.getInstance().DebugMode) {
					Log.i("COSMOS.REFLECTION", "getValue("+property+") retornando "+ret+ " em "+ (System.currentTimeMillis()-t) + "milisegundos (por invoke)");
				}
			}catch(Exception  e2) {}
		} catch (NoSuchFieldException e) { // se não achar o campo vamos procurar uma propriedade
			Method m;
			try {
				m = nativeObject.getClass().getMethod("get"+property);
				ret = m.invoke(nativeObject);
				found = true;
				if (SysParams.getInstance().DebugMode) {
					Log.i("COSMOS.REFLECTION", "getValue("+property+") retornando "+ret+ " em "+ (System.currentTimeMillis()-t) + "milisegundos (por invoke)");
				}
			}catch(Exception  e2) {}
			
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		
		if (!found && SysParams.getInstance().DebugMode) {
			Log.e("COSMOS.REFLECTION", "Metodo nao encontrado para getValue("+property+") em "+ (System.currentTimeMillis()-t) + "milisegundos: "+ nativeObject.getClass().getName());
		}
		
		return ret;
	}
	
	/**
	 * Calls a public one-argument method called name on obj, or does nothing if none accepts the
	 * argument. It first tries an exact parameter match on arg1's class, using Object when arg1 is
	 * null. Failing that, it scans every public method with that name and one parameter and stops
	 * at the first call that succeeds. Every failure is swallowed.
	 */
	private void invokeIfExists(Object obj, String name, Object arg1) {
		Class<?> cls = obj.getClass();
		Class<?> cls_arg1 = arg1 == null ? Object.class : arg1.getClass();
		try {
			Method m = cls.getMethod(name, cls_arg1);
			m.invoke(obj, arg1);
		} catch (Exception e) {
			for(Method m : cls.getMethods()) {
				if (m.getName().equals(name)) {
					Type[] params = m.getGenericParameterTypes();
					if (params.length == 1) {
						boolean found = false;
						if (params[0] instanceof Class<?>) {
							Class<?> par0 = (Class<?>) params[0]; 
							// For example, an Integer argument to a setter taking int fails this
							// check and goes through castValue unchanged. Method.invoke then
							// unboxes it.
							found = par0.isAssignableFrom(cls_arg1);
						}
						if (found) {
							try {
								m.invoke(obj, arg1);
								return;
							} catch (Exception e2) {
								e2.getStackTrace();
							}
						} else {
							Object newarg = castValue(arg1, params[0]);
							try {
								m.invoke(obj, newarg);
								return;
							} catch (Exception e2) {
							}
						}
						
					}
				}
			}
		}
		
	}

	@Override
	public void setValue(String property, Object value) {
		long t = System.currentTimeMillis();
		
		try {
			try {
				Field field = nativeObject.getClass().getField(property);
				field.set(nativeObject, castValue(value, field.getType()));
				if (SysParams.getInstance().DebugMode) {
					Log.i("COSMOS.REFLECTION", "setValue("+property+", "+value+") em "+ (System.currentTimeMillis()-t) + "milisegundos (por field)");
				}
			} catch (SecurityException e) {
			} catch (NoSuchFieldException e) {
				// invokeIfExists reports no failure, so the debug line below is logged whether or
				// not a setter was found.
				invokeIfExists(nativeObject, "set"+property, value);
				if (SysParams.getInstance().DebugMode) {
					Log.i("COSMOS.REFLECTION", "setValue("+property+", "+value+") em "+ (System.currentTimeMillis()-t) + "milisegundos (por invoke)");
				}
			}
		} catch (Exception e) {
			// Reached when field.set rejects the value or castValue throws, for example a
			// NumberFormatException for a non-numeric string bound for a double field.
			if (SysParams.getInstance().DebugMode) {
				Log.e("COSMOS.REFLECTION", "metodo nao encontrado para setValue("+property+", "+value+") em "+ (System.currentTimeMillis()-t) + "milisegundos: "+e.getMessage());
			}
		}
	}

	@Override
	public int getFieldCount() {
		return nativeObject.getClass().getFields().length;
	}

	@Override
	public String getFieldName(int nField) {
		return nativeObject.getClass().getFields()[nField].getName();
	}

	@Override
	public Type getFieldClass(String fieldName) {
		int n = fieldName.indexOf('.');
		Type cls = null;
		// Unlike getValue, a dotted name is followed through public fields only, never getters,
		// and any failure yields null.
		if (n > 0) {
			String s1 = fieldName.substring(0,n);
			String s2 = fieldName.substring(n+1);
			try {
				Object obj = nativeObject.getClass().getField(s1).get(nativeObject);
				CosmosObject co = (obj instanceof CosmosObject) ? (CosmosObject) obj : new CosmosNativeObject(obj);
				cls = co.getFieldClass(s2);
			} catch(Exception  e) {
			}
		} else {
			try {
				cls = nativeObject.getClass().getField(fieldName).getGenericType();
			} catch (Exception e) {
				cls = null;
			}
		}
		return cls;
	}
}
