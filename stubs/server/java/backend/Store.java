// Stand-in for the app's backend: its in-memory data. Named tables of records (Map<String,Object>),
// read from the top-level arrays of stubs/server/seed.json (each area owns its own sections); every
// Backend gets a fresh Store. Whole numbers in the seed become Integer/Long.
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {

	private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	Store(Path seed) throws IOException {
		try (Reader in = Files.newBufferedReader(seed)) {
			Map<String, Object> root = (Map<String, Object>) tidy(Backend.GSON.fromJson(in, Object.class));
			for (Map.Entry<String, Object> e : root.entrySet()) {
				if (e.getValue() instanceof List) {
					tables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
				}
			}
		}
	}

	/** The live list of a table (created empty if unknown). */
	public synchronized List<Map<String, Object>> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** A new list of the records that match. */
	public synchronized List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> r : all(table)) {
			if (test.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The first record whose key equals value (compared as text: 3 equals "3"), or null. */
	public synchronized Map<String, Object> first(String table, String key, Object value) {
		List<Map<String, Object>> l = where(table, r -> same(r.get(key), value));
		return l.isEmpty() ? null : l.get(0);
	}

	public Map<String, Object> find(String table, Object id) {
		return first(table, "id", id);
	}

	/** Adds the record, with id = the largest id + 1 unless it has one; returns it. */
	public synchronized Map<String, Object> insert(String table, Map<String, Object> rec) {
		if (rec.get("id") == null) {
			long max = 0;
			for (Map<String, Object> r : all(table)) {
				max = Math.max(max, num(r.get("id")));
			}
			rec.put("id", (int) max + 1);
		}
		all(table).add(rec);
		return rec;
	}

	/** Puts the changes into the record with that id; returns it, or null if there is none. */
	public synchronized Map<String, Object> update(String table, Object id, Map<String, Object> changes) {
		Map<String, Object> r = find(table, id);
		if (r != null) {
			r.putAll(changes);
		}
		return r;
	}

	public synchronized boolean delete(String table, Object id) {
		return all(table).remove(find(table, id));
	}

	/** Builds a record: rec("name", "张伟", "sex", 0). */
	public static Map<String, Object> rec(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/** Now in unix seconds as text, as the app's time fields are. */
	public static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The local date of a unix-seconds value. */
	public static LocalDate day(Object seconds) {
		return Instant.ofEpochSecond(num(seconds)).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	public static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	/** A number or numeric text as a long (0 if absent or not a number; "12.0" gives 12). */
	public static long num(Object o) {
		try {
			return o instanceof Number ? ((Number) o).longValue() : (long) Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private static Object tidy(Object o) {
		if (o instanceof Map) {
			Map<String, Object> m = new LinkedHashMap<>();
			((Map<String, Object>) o).forEach((k, v) -> m.put(k, tidy(v)));
			return m;
		}
		if (o instanceof List) {
			List<Object> l = new ArrayList<>();
			((List<Object>) o).forEach(v -> l.add(tidy(v)));
			return l;
		}
		if (o instanceof Double && (Double) o == Math.rint((Double) o) && Math.abs((Double) o) < 1e15) {
			long v = ((Double) o).longValue();
			return v == (int) v ? (Object) (int) v : (Object) v;
		}
		return o;
	}
}
