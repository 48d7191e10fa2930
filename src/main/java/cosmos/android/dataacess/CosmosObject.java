package cosmos.android.dataacess;

import cosmos.android.scrim.ScrVar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Property bag behind records, JSON objects, script objects and sync messages. Names match
 * without regard to case and keep the spelling they were first set with; fields are listed in the
 * order they were first set.
 */
public class CosmosObject {
	private final List<String> names = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();

	public CosmosObject() {
		super();
	}

	private int indexOf(String name) {
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null when the field is absent.
	 */
	public Object getValue(String name) {
		synchronized (names) {
			int i = indexOf(name);
			return i < 0 ? null : values.get(i);
		}
	}

	/**
	 * Replaces the value of an existing field in place, or appends a new field. Null is stored.
	 */
	public void setValue(String name, Object value) {
		synchronized (names) {
			int i = indexOf(name);
			if (i < 0) {
				names.add(name);
				values.add(value);
			} else {
				values.set(i, value);
			}
		}
	}

	public int getFieldCount() {
		return names.size();
	}

	public String getFieldName(int index) {
		return names.get(index);
	}

	/**
	 * The class of the stored value, or null when the field is absent or holds null.
	 */
	public Type getFieldClass(String name) {
		Object value = getValue(name);
		return value == null ? null : value.getClass();
	}

	/**
	 * The fields as JSON text.
	 */
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder("{");
		for (int i = 0; i < getFieldCount(); i++) {
			String name = getFieldName(i);
			if (i > 0) {
				ret.append(',');
			}
			ret.append(quote(name)).append(':').append(jsonValue(getValue(name)));
		}
		return ret.append('}').toString();
	}

	private static String jsonValue(Object value) {
		if (value instanceof CosmosNativeObject && ((CosmosNativeObject) value).getNativeObject() instanceof CosmosList) {
			CosmosList list = (CosmosList) ((CosmosNativeObject) value).getNativeObject();
			StringBuilder ret = new StringBuilder("[");
			for (int i = 0; i < list.getSize(); i++) {
				ScrVar item = list.get(i);
				ret.append(i > 0 ? "," : "").append(item.isObject() ? jsonValue(item.getAsObject()) : quote(item.getAsString()));
			}
			return ret.append(']').toString();
		}
		if (value == null || value instanceof Number || value instanceof Boolean || value instanceof CosmosObject) {
			return String.valueOf(value);
		}
		return quote(value.toString());
	}

	private static String quote(String s) {
		StringBuilder ret = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': ret.append("\\\""); break;
				case '\\': ret.append("\\\\"); break;
				case '\n': ret.append("\\n"); break;
				case '\r': ret.append("\\r"); break;
				case '\t': ret.append("\\t"); break;
				default: ret.append(c);
			}
		}
		return ret.append('"').toString();
	}
}
