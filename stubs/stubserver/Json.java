/*
 * Stand-in for the app's outside servers (see StubServer). This file: a small JSON writer for the
 * answers (maps, lists, strings, numbers, booleans and JSON null), and a small reader for the JSON
 * arguments of the Dropbox API calls (Dropbox), so the server needs no library.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	/** Written as JSON null (a Java null in a map or list is written the same way). */
	static final Object NULL = new Object();

	private Json() {
	}

	/** An ordered object from name, value pairs. */
	static Map<String, Object> obj(Object... nameValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			m.put((String) nameValues[i], nameValues[i + 1]);
		}
		return m;
	}

	static List<Object> arr(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object v) {
		if (v == null || v == NULL) {
			sb.append("null");
		} else if (v instanceof String) {
			quote(sb, (String) v);
		} else if (v instanceof Boolean) {
			sb.append(v.toString());
		} else if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				sb.append("null");
			} else {
				sb.append(number(d));
			}
		} else if (v instanceof Number) {
			sb.append(v.toString());
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<Object>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof double[]) {
			List<Object> l = new ArrayList<Object>();
			for (double d : (double[]) v) {
				l.add(d);
			}
			write(sb, l);
		} else {
			quote(sb, v.toString());
		}
	}

	/** A plain decimal without exponent or trailing zeros: 181.9, 23456789, 0.0123. */
	static String number(double d) {
		if (d == Math.rint(d) && Math.abs(d) < 1e17) {
			return Long.toString((long) d);
		}
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append('"');
	}

	/**
	 * Reads one JSON value: objects as ordered maps, arrays as lists, numbers as Double, strings,
	 * booleans and null (as Java null). Throws IllegalArgumentException on text that is not JSON.
	 */
	static Object read(String text) {
		int[] pos = { 0 };
		Object v = readValue(text, pos);
		skipSpace(text, pos);
		if (pos[0] != text.length()) {
			throw new IllegalArgumentException("JSON: text after the value at " + pos[0]);
		}
		return v;
	}

	private static Object readValue(String t, int[] pos) {
		skipSpace(t, pos);
		if (pos[0] >= t.length()) {
			throw new IllegalArgumentException("JSON: value expected at " + pos[0]);
		}
		char c = t.charAt(pos[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			pos[0]++;
			skipSpace(t, pos);
			if (pos[0] < t.length() && t.charAt(pos[0]) == '}') {
				pos[0]++;
				return m;
			}
			while (true) {
				skipSpace(t, pos);
				String name = readString(t, pos);
				skipSpace(t, pos);
				expect(t, pos, ':');
				m.put(name, readValue(t, pos));
				skipSpace(t, pos);
				if (pos[0] < t.length() && t.charAt(pos[0]) == ',') {
					pos[0]++;
					continue;
				}
				expect(t, pos, '}');
				return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			pos[0]++;
			skipSpace(t, pos);
			if (pos[0] < t.length() && t.charAt(pos[0]) == ']') {
				pos[0]++;
				return l;
			}
			while (true) {
				l.add(readValue(t, pos));
				skipSpace(t, pos);
				if (pos[0] < t.length() && t.charAt(pos[0]) == ',') {
					pos[0]++;
					continue;
				}
				expect(t, pos, ']');
				return l;
			}
		}
		if (c == '"') {
			return readString(t, pos);
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (t.startsWith(word, pos[0])) {
				pos[0] += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = pos[0];
		// Any run of these characters is taken as a number and handed to Double.valueOf, so a
		// leading '+' or leading zeros, which standard JSON forbids, are accepted here; for
		// example "+012" reads as 12.0, where a strict JSON reader would throw.
		while (pos[0] < t.length() && "+-0123456789.eE".indexOf(t.charAt(pos[0])) >= 0) {
			pos[0]++;
		}
		try {
			return Double.valueOf(t.substring(start, pos[0]));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
		}
	}

	private static String readString(String t, int[] pos) {
		expect(t, pos, '"');
		StringBuilder sb = new StringBuilder();
		while (pos[0] < t.length()) {
			char c = t.charAt(pos[0]++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos[0] >= t.length()) {
				break;
			}
			char e = t.charAt(pos[0]++);
			switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					if (pos[0] + 4 > t.length()) {
						throw new IllegalArgumentException("JSON: short \\u escape at " + pos[0]);
					}
					sb.append((char) Integer.parseInt(t.substring(pos[0], pos[0] + 4), 16));
					pos[0] += 4;
					break;
				// Any other escaped character is kept as it stands. That gives the right result
				// for \", \\ and \/, but it also accepts escapes such as \x, which standard JSON
				// rejects.
				default: sb.append(e);
			}
		}
		throw new IllegalArgumentException("JSON: unterminated string");
	}

	private static void skipSpace(String t, int[] pos) {
		while (pos[0] < t.length() && Character.isWhitespace(t.charAt(pos[0]))) {
			pos[0]++;
		}
	}

	private static void expect(String t, int[] pos, char c) {
		if (pos[0] >= t.length() || t.charAt(pos[0]) != c) {
			throw new IllegalArgumentException("JSON: '" + c + "' expected at " + pos[0]);
		}
		pos[0]++;
	}
}
