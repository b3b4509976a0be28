// Stands in for the JSON library of the app's backend, which can't be had: a minimal reader and
// writer (objects, arrays, strings, numbers, booleans, null), so the stand-in needs only the JDK.
package com.velbedex.stubs.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
  private final String s;
  private int i;

  private Json(String s) {
    this.s = s;
  }

  /** JSON text as LinkedHashMap, ArrayList, String, Long, Double, Boolean or null. */
  static Object parse(String text) {
    Json j = new Json(text.trim());
    Object v = j.value();
    if (j.i != j.s.length()) throw j.err("trailing text");
    return v;
  }

  /** The object in text, or null when text is empty or not a JSON object. */
  @SuppressWarnings("unchecked")
  static Map<String, Object> obj(String text) {
    try {
      Object o = text == null || text.trim().isEmpty() ? null : parse(text);
      return o instanceof Map ? (Map<String, Object>) o : null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** An ordered object from key, value pairs. */
  static Map<String, Object> m(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
    return m;
  }

  static String str(Object o) {
    return o == null ? "" : o.toString();
  }

  private IllegalArgumentException err(String what) {
    return new IllegalArgumentException(what + " at " + i);
  }

  private boolean eat(char c) {
    while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    if (i < s.length() && s.charAt(i) == c) {
      i++;
      return true;
    }
    return false;
  }

  private void expect(char c) {
    if (!eat(c)) throw err("expected '" + c + "'");
  }

  private Object value() {
    if (eat('{')) {
      Map<String, Object> m = new LinkedHashMap<>();
      if (eat('}')) return m;
      do {
        String k = string();
        expect(':');
        m.put(k, value());
      } while (eat(','));
      expect('}');
      return m;
    }
    if (eat('[')) {
      List<Object> l = new ArrayList<>();
      if (eat(']')) return l;
      do l.add(value()); while (eat(','));
      expect(']');
      return l;
    }
    if (i < s.length() && s.charAt(i) == '"') return string();
    for (Object lit : new Object[]{true, false, null}) {
      if (s.startsWith(String.valueOf(lit), i)) {
        i += String.valueOf(lit).length();
        return lit;
      }
    }
    int st = i;
    while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
    String n = s.substring(st, i);
    try {
      // Only an optional minus sign and 1 to 18 digits give a Long; anything else goes to
      // Double.valueOf, which takes some numbers the JSON grammar forbids, such as "+1" (1.0) or
      // ".5". Leading zeros also pass the Long pattern, so "007" gives 7.
      return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    } catch (NumberFormatException e) {
      throw err("bad value");
    }
  }

  private String string() {
    expect('"');
    StringBuilder b = new StringBuilder();
    for (char c; (c = s.charAt(i++)) != '"'; ) {
      if (c != '\\') {
        b.append(c);
        continue;
      }
      c = s.charAt(i++);
      if (c == 'u') {
        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
        i += 4;
      } else {
        // An escape other than n, r, t, b, f or u gives the escaped character itself, so "\x"
        // gives "x", although JSON defines only eight escapes. Raw control characters inside a
        // string are kept here, although JSON forbids them.
        int k = "nrtbf".indexOf(c);
        b.append(k < 0 ? c : "\n\r\t\b\f".charAt(k));
      }
    }
    return b.toString();
  }

  static String write(Object v) {
    StringBuilder b = new StringBuilder();
    write(b, v);
    return b.toString();
  }

  private static void write(StringBuilder b, Object v) {
    if (v == null || v instanceof Number || v instanceof Boolean) {
      b.append(v);
    } else if (v instanceof Map || v instanceof Collection) {
      boolean map = v instanceof Map, first = true;
      b.append(map ? '{' : '[');
      for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
        if (!first) b.append(',');
        first = false;
        if (map) {
          quote(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
          b.append(':');
          o = ((Map.Entry<?, ?>) o).getValue();
        }
        write(b, o);
      }
      b.append(map ? '}' : ']');
    } else {
      quote(b, v.toString());
    }
  }

  private static void quote(StringBuilder b, String s) {
    b.append('"');
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') b.append('\\').append(c);
      else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
      else b.append(c);
    }
    b.append('"');
  }
}
