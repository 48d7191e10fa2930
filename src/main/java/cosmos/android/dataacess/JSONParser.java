/*
 * Turns JSON text into CosmosObject records and CosmosList arrays with a hand-written recursive
 * scan. parse picks the reader from the first non-blank character. jsonStrToRecord and
 * jsonStrToList call each other for nested values and share one AtomicInteger as the cursor. Each
 * starts with the cursor on its opening bracket and returns with it just past the closing one.
 * Unquoted values become Boolean, null, Float, Integer or Long.
 */
package cosmos.android.dataacess;

import cosmos.android.scrim.ScrVar;

import java.util.concurrent.atomic.AtomicInteger;

public class JSONParser {
	private JSONParser() {
		super();
	}


	private static JSONParser instance;

	public static JSONParser getInstance() {
		if (instance == null) {
			instance = new JSONParser();
		}
		return instance;

	}

	private static String dequoteJsonStr(String src) {
		StringBuilder ret = new StringBuilder("");
		int n = src.length();
		for (int i = 0; i < n; i++) {
			char c = src.charAt(i);
			if (src.charAt(i) == '\\') {
				char c2 = src.charAt(++i);
				if (c2 == 'n') {
					ret.append('\n');
				} else if (c2 == 't') {
					ret.append('\t');
				} else if (c2 == 'r') {
					ret.append('\r');
				} else if (c2 == '\\') {
					ret.append('\\');
				} else if (c2 == '\"') {
					ret.append('\"');
				} else if (c2 == '/') {
					ret.append('/');
				} else if (c2 == 'u') {
					ret.append((char) Integer.parseInt(src.substring(i + 1, i + 5), 16));
					i += 4;
				}
			} else {
				ret.append(c);
			}
		}
		return ret.toString();
	}

	/**
	 * Scans from index and takes the text between the first unescaped quote and the next one,
	 * leaving index on the closing quote. For example, on "a\"b" from 0 the backslash skips the
	 * inner quote, the raw text is a\"b and the result is a"b.
	 */
	private static String jsonReadString(String src, AtomicInteger index) {
		int n = src.length();
		String ret = "";
		int start = -1;
		while (index.intValue() < n) {
			char c = src.charAt(index.intValue());
			if (c == '\\') {
				index.incrementAndGet();
			} else if (c == '\"') {
				if (start >= 0) {
					ret = src.substring(start, index.intValue());
					break;
				} else {
					start = index.intValue() + 1;
				}
			}
			index.incrementAndGet();
		}

		ret = dequoteJsonStr(ret);
		return ret;
	}

	private static CosmosObject jsonStrToRecord(String src, AtomicInteger index) {
		CosmosObject ret = new CosmosObject();
		int p1 = 0;
		int p2 = 0;
		// lendo um valor literal (true, false, null ou número)
		boolean lendoLiteral = false;
		// alterna entre nome lido (aguardando valor) e valor lido
		boolean nomeLido = false;

		int n = src.length();
		String nome = "";
		index.incrementAndGet();
		while (index.intValue() < n) {
			char c = src.charAt(index.intValue());
			if (!lendoLiteral && (" ,:\t\n\r".indexOf(c) < 0)) {
				p1 = index.intValue();

				if (c == '\"') {
					// Quoted strings alternate between a key and its value; nested objects and
					// arrays reset the flag because they are always values.
					nomeLido = !nomeLido;
					if (nomeLido) {
						nome = jsonReadString(src, index);
					} else {
						ret.setValue(nome, jsonReadString(src, index));
					}
					lendoLiteral = false;
				} else if (c == '{') {
					CosmosObject vl = jsonStrToRecord(src, index);
					ret.setValue(nome, vl);
					lendoLiteral = false;
					nomeLido = false;
				} else if (c == '[') {
					CosmosList ls2 = jsonStrToList(src, index);
					CosmosNativeObject cno = new CosmosNativeObject(ls2);
					ret.setValue(nome, cno);
					lendoLiteral = false;
					nomeLido = false;
				} else {
					lendoLiteral = true;
				}
			} else if (lendoLiteral
					&& ((" ,:\t\n\r}".indexOf(c) >= 0) || (index.intValue() == (n - 1)))) {
				// A literal ends at a delimiter, including the closing brace. So in {"a":1} the
				// text 1 is cut from p1 up to the brace before the loop stops.
				p2 = index.intValue();
				nomeLido = !nomeLido;

				if (nomeLido) {
					nome = jsonReadString(src, index);
				} else {

					String slen = src.substring(p1, p2);
					if (slen.equals("true")) {
						ret.setValue(nome, true);
					} else if (slen.equals("false")) {
						ret.setValue(nome, false);
					} else if (slen.equals("null")) {
						ret.setValue(nome, null);
					} else if (slen.indexOf('.') >= 0 || slen.toLowerCase().indexOf('e') >= 0) {
						ret.setValue(nome, Float.parseFloat(slen));
					} else {
						long number = Long.parseLong(slen);
						// Whole numbers are narrowed to Integer when they fit, so "5" gives
						// Integer 5 while "3000000000" stays a Long.
						ret.setValue(nome, number == (int) number ? (Object) (int) number : (Object) number);
					}
				}
				lendoLiteral = false;
			} 
			index.incrementAndGet();
			// Checks the character just passed. Nested readers return just past their own closing
			// bracket, so only this record's brace ends the loop.
			c = src.charAt(index.intValue() - 1);
			if (c == '}') {
				break;
			}
		}
		return ret;
	}

	private static CosmosList jsonStrToList(String src, AtomicInteger index) {
		Integer p1 = 0;
		Integer p2 = 0;
		boolean lendoValor = false;

		CosmosList ret = new CosmosList();

		Integer n = src.length(); 
		String slen = "";
		index.incrementAndGet();
		while (index.intValue() < n) {
			char c = src.charAt(index.intValue());
			if (!lendoValor && (" ,\t\n\r".indexOf(c) < 0)) {
				// For "[]" the closing bracket enters this branch but matches no case, and the
				// bracket check below ends the loop with an empty list.
				lendoValor = true;
				p1 = index.intValue();

				if (c == '\"') {
					String sv = jsonReadString(src, index);
					ret.insert(new ScrVar(sv));
					lendoValor = false;
				} else if (c == '{') {
					CosmosObject vl = jsonStrToRecord(src, index);
					ret.insert(new ScrVar(vl));
					lendoValor = false;
				} else if (c == '[') {
					CosmosList ls2 = jsonStrToList(src, index);
					ret.insert(new ScrVar(new CosmosNativeObject(ls2)));
					lendoValor = false;
				}
			} else if (lendoValor && ((" ,\t\n\r]".indexOf(c) >= 0))) {
				lendoValor = false;
				p2 = index.intValue();

				slen = src.substring(p1, p2);
				if (slen.equals("true")) {
					ret.insert(new ScrVar(Boolean.valueOf(true)));
				} else if (slen.equals("false")) {
					ret.insert(new ScrVar(Boolean.valueOf(false)));
				} else if (slen.equals("null")) {
					ret.insert(new ScrVar(null));
				} else if (slen.indexOf('.') >= 0) {
					ret.insert(new ScrVar(Float.valueOf(Float.parseFloat(slen))));
				} else {
					ret.insert(new ScrVar(Integer.valueOf(Integer.parseInt(slen))));
				}
			} 
			index.incrementAndGet();
			c = src.charAt(index.intValue() - 1);
			if (c == ']') {
				break;
			}

		}

		return ret;
	}

	public static Object parse(String src) {
		AtomicInteger index = new AtomicInteger(0);
		Object ret = null;
		String s = src.trim();

		// An empty or blank source throws StringIndexOutOfBoundsException here. Input starting
		// with anything other than a brace or bracket returns null.
		char startChar = s.charAt(0);
		if (startChar == '{') {
			ret = jsonStrToRecord(s, index);
		} else if (startChar == '[') {
			ret = jsonStrToList(s, index);
		}
		return ret;
	}
}
