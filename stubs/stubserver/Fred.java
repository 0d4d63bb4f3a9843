/*
 * Stand-in for the app's outside servers (see StubServer). This file: the FRED API of
 * api.stlouisfed.org (JSON, as FredClient reads it), from fred_series.csv, fred_observations.csv,
 * fred_releases.csv, fred_release_dates.csv, fred_sources.csv and fred_categories.csv:
 *
 *   /fred/series?series_id=                 seriess[] (observation_start/end from the observations)
 *   /fred/series/observations?series_id=&sort_order=&limit=&offset=&observation_start=&observation_end=
 *   /fred/series/release?series_id=         releases[]
 *   /fred/series/search?search_text=        seriess[] whose id, title or notes hold every word
 *   /fred/series/updates                    seriess[] by last_updated, newest first
 *   /fred/category/series?category_id=      seriess[] of a category
 *   /fred/category/children?category_id=    categories[]
 *   /fred/tags/series?tag_names=a;b         seriess[] carrying all the tags
 *   /fred/release/series?release_id=        seriess[] of a release
 *   /fred/releases, /fred/sources, /fred/source/releases?source_id=
 *   /fred/releases/dates?realtime_start=&realtime_end=   release_dates[] in that window
 *   /fred/tags?order_by=popularity          tags[] counted over the series' tags
 *
 * Every request needs an api_key (any value; the app ships a placeholder), as the real API does.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Fred implements Http.Handler {

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		DataSet data = StubServer.data();
		String key = r.param("api_key");
		// Any non-empty api_key is taken here, unlike FRED, which also refuses a key that is not a
		// registered 32-character lowercase alphanumeric string.
		if (key == null || key.isEmpty()) {
			return error(400, "Bad Request.  Variable api_key is not set.  Read https://fred.stlouisfed.org/docs/api/api_key.html for more information.");
		}
		String p = r.path.replaceAll("/+$", "");
		String today = data.lastDay.toString();
		Map<String, Object> head = Json.obj("realtime_start", r.param("realtime_start", today), "realtime_end", r.param("realtime_end", today));
		// Every answer is JSON whatever file_type asks for, unlike FRED, which answers in XML
		// unless file_type=json is given.
		switch (p) {
			case "/fred/series": {
				Map<String, String> s = series(data, r.param("series_id"));
				if (s == null) {
					return error(400, "Bad Request.  The series does not exist.");
				}
				head.put("seriess", Json.arr(seriesJson(data, s)));
				return Http.Response.json(head);
			}
			case "/fred/series/observations":
				return observations(data, r, head);
			case "/fred/series/release": {
				Map<String, String> s = series(data, r.param("series_id"));
				if (s == null) {
					return error(400, "Bad Request.  The series does not exist.");
				}
				head.put("releases", releasesWhere(data, "id", s.get("release_id")));
				return Http.Response.json(head);
			}
			case "/fred/series/search": {
				String text = r.param("search_text", "").toLowerCase(Locale.ROOT);
				List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
				for (Map<String, String> s : data.fredSeries) {
					String hay = (s.get("id") + " " + s.get("title") + " " + s.get("notes") + " " + s.get("tags")).toLowerCase(Locale.ROOT);
					boolean all = !text.trim().isEmpty();
					// Words are matched as plain substrings and search_type is ignored, unlike
					// FRED, which runs a full-text search and can also search by series_id.
					for (String w : text.split("[\\s+]+")) {
						if (!w.isEmpty() && !hay.contains(w)) {
							all = false;
						}
					}
					if (all) {
						hits.add(s);
					}
				}
				hits.sort(Comparator.comparingDouble((Map<String, String> s) -> -DataSet.num(s.get("popularity"))));
				return seriesList(data, r, head, hits, "search_rank");
			}
			case "/fred/series/updates": {
				List<Map<String, String>> all = new ArrayList<Map<String, String>>(data.fredSeries);
				all.sort((a, b) -> b.get("last_updated").compareTo(a.get("last_updated")));
				return seriesList(data, r, head, all, "last_updated");
			}
			case "/fred/category/series":
				return seriesList(data, r, head, where(data.fredSeries, "category_id", r.param("category_id")), "series_id");
			case "/fred/release/series":
				return seriesList(data, r, head, where(data.fredSeries, "release_id", r.param("release_id")), "series_id");
			case "/fred/tags/series": {
				List<String> wanted = Arrays.asList(r.param("tag_names", "").toLowerCase(Locale.ROOT).split(";"));
				List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
				for (Map<String, String> s : data.fredSeries) {
					List<String> tags = tagNames(s);
					if (!wanted.isEmpty() && tags.containsAll(wanted)) {
						hits.add(s);
					}
				}
				hits.sort(Comparator.comparingDouble((Map<String, String> s) -> -DataSet.num(s.get("popularity"))));
				return seriesList(data, r, head, hits, "popularity");
			}
			case "/fred/category/children": {
				List<Object> cats = new ArrayList<Object>();
				for (Map<String, String> c : where(data.fredCategories, "parent_id", r.param("category_id", "0"))) {
					cats.add(Json.obj("id", (long) DataSet.num(c.get("id")), "name", c.get("name"), "parent_id", (long) DataSet.num(c.get("parent_id"))));
				}
				return Http.Response.json(Json.obj("categories", cats));
			}
			case "/fred/releases":
				head.put("releases", releasesWhere(data, null, null));
				return Http.Response.json(head);
			case "/fred/source/releases":
				head.put("releases", releasesWhere(data, "source_id", r.param("source_id")));
				return Http.Response.json(head);
			case "/fred/sources": {
				List<Object> out = new ArrayList<Object>();
				for (Map<String, String> s : data.fredSources) {
					out.add(Json.obj("id", (long) DataSet.num(s.get("id")), "realtime_start", today, "realtime_end", today,
							"name", s.get("name"), "link", s.get("link")));
				}
				head.put("sources", out);
				return Http.Response.json(head);
			}
			case "/fred/releases/dates":
				return releaseDates(data, r, head);
			case "/fred/tags":
				return tags(data, r, head);
			default:
				return error(404, "Not Found");
		}
	}

	private static Http.Response error(int code, String message) {
		return Http.Response.json(code, Json.obj("error_code", code, "error_message", message));
	}

	private static List<Map<String, String>> where(List<Map<String, String>> rows, String column, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			if (value != null && value.equals(row.get(column))) {
				out.add(row);
			}
		}
		return out;
	}

	private static Map<String, String> series(DataSet data, String id) {
		for (Map<String, String> s : data.fredSeries) {
			if (s.get("id").equalsIgnoreCase(id == null ? "" : id.trim())) {
				return s;
			}
		}
		return null;
	}

	private static List<Map<String, String>> observationsOf(DataSet data, String id) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : data.fredObservations) {
			if (o.get("series_id").equalsIgnoreCase(id)) {
				out.add(o);
			}
		}
		out.sort((a, b) -> a.get("date").compareTo(b.get("date")));
		return out;
	}

	private static List<String> tagNames(Map<String, String> s) {
		List<String> out = new ArrayList<String>();
		for (String t : s.getOrDefault("tags", "").split("\\s+")) {
			if (!t.isEmpty()) {
				out.add(t.substring(t.indexOf(':') + 1).toLowerCase(Locale.ROOT));
			}
		}
		return out;
	}

	private static Map<String, Object> seriesJson(DataSet data, Map<String, String> s) {
		List<Map<String, String>> obs = observationsOf(data, s.get("id"));
		String today = data.lastDay.toString();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", s.get("id"));
		m.put("realtime_start", today);
		m.put("realtime_end", today);
		m.put("title", s.get("title"));
		m.put("observation_start", obs.isEmpty() ? "" : obs.get(0).get("date"));
		m.put("observation_end", obs.isEmpty() ? "" : obs.get(obs.size() - 1).get("date"));
		m.put("frequency", s.get("frequency"));
		m.put("frequency_short", s.get("frequency_short"));
		m.put("units", s.get("units"));
		m.put("units_short", s.get("units_short"));
		m.put("seasonal_adjustment", s.get("seasonal_adjustment"));
		m.put("seasonal_adjustment_short", s.get("seasonal_adjustment_short"));
		m.put("last_updated", s.get("last_updated"));
		m.put("popularity", (long) DataSet.num(s.get("popularity")));
		if (!s.getOrDefault("notes", "").isEmpty()) {
			m.put("notes", s.get("notes"));
		}
		return m;
	}

	/**
	 * The rows keep the order they are passed in, and order_by and sort_order are only echoed,
	 * unlike FRED, which sorts the series by them.
	 */
	private static Http.Response seriesList(DataSet data, Http.Request r, Map<String, Object> head, List<Map<String, String>> rows, String orderBy) {
		int limit = (int) DataSet.num(r.param("limit", "1000"));
		int offset = (int) DataSet.num(r.param("offset", "0"));
		List<Object> out = new ArrayList<Object>();
		for (int i = offset; i < rows.size() && out.size() < limit; i++) {
			out.add(seriesJson(data, rows.get(i)));
		}
		head.put("order_by", r.param("order_by", orderBy));
		head.put("sort_order", r.param("sort_order", "desc"));
		head.put("count", rows.size());
		head.put("offset", offset);
		head.put("limit", limit);
		head.put("seriess", out);
		return Http.Response.json(head);
	}

	private static Http.Response observations(DataSet data, Http.Request r, Map<String, Object> head) {
		Map<String, String> s = series(data, r.param("series_id"));
		if (s == null) {
			return error(400, "Bad Request.  The series does not exist.");
		}
		String start = r.param("observation_start", "1776-07-04");
		String end = r.param("observation_end", "9999-12-31");
		List<Map<String, String>> obs = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : observationsOf(data, s.get("id"))) {
			if (o.get("date").compareTo(start) >= 0 && o.get("date").compareTo(end) <= 0) {
				obs.add(o);
			}
		}
		String order = r.param("sort_order", "asc");
		if (order.equalsIgnoreCase("desc")) {
			java.util.Collections.reverse(obs);
		}
		int limit = (int) DataSet.num(r.param("limit", "100000"));
		int offset = (int) DataSet.num(r.param("offset", "0"));
		List<Object> out = new ArrayList<Object>();
		for (int i = offset; i < obs.size() && out.size() < limit; i++) {
			Map<String, String> o = obs.get(i);
			String v = o.get("value");
			out.add(Json.obj("realtime_start", head.get("realtime_start"), "realtime_end", head.get("realtime_end"), "date", o.get("date"),
					"value", v == null || v.isEmpty() ? "." : v));
		}
		head.put("observation_start", start);
		head.put("observation_end", end);
		// units is only echoed and the values are never transformed, unlike FRED, which turns them
		// into changes, percent changes and the like for any units other than lin.
		head.put("units", r.param("units", "lin"));
		head.put("output_type", 1);
		head.put("file_type", "json");
		head.put("order_by", "observation_date");
		head.put("sort_order", order.toLowerCase(Locale.ROOT));
		head.put("count", obs.size());
		head.put("offset", offset);
		head.put("limit", limit);
		head.put("observations", out);
		return Http.Response.json(head);
	}

	private static List<Object> releasesWhere(DataSet data, String column, String value) {
		String today = data.lastDay.toString();
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> rel : data.fredReleases) {
			if (column != null && (value == null || !value.equals(rel.get(column)))) {
				continue;
			}
			Map<String, Object> m = Json.obj("id", (long) DataSet.num(rel.get("id")), "realtime_start", today, "realtime_end", today,
					"name", rel.get("name"), "press_release", "true".equalsIgnoreCase(rel.get("press_release")));
			if (!rel.getOrDefault("link", "").isEmpty()) {
				m.put("link", rel.get("link"));
			}
			out.add(m);
		}
		return out;
	}

	private static Http.Response releaseDates(DataSet data, Http.Request r, Map<String, Object> head) {
		String from = r.param("realtime_start", data.lastDay.withDayOfYear(1).toString());
		String to = r.param("realtime_end", "9999-12-31");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : data.fredReleaseDates) {
			if (d.get("date").compareTo(from) >= 0 && d.get("date").compareTo(to) <= 0) {
				rows.add(d);
			}
		}
		boolean asc = "asc".equalsIgnoreCase(r.param("sort_order", "desc"));
		rows.sort((a, b) -> asc ? a.get("date").compareTo(b.get("date")) : b.get("date").compareTo(a.get("date")));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, String> d : rows) {
			String name = "";
			for (Map<String, String> rel : data.fredReleases) {
				if (rel.get("id").equals(d.get("release_id"))) {
					name = rel.get("name");
				}
			}
			out.add(Json.obj("release_id", (long) DataSet.num(d.get("release_id")), "release_name", name, "date", d.get("date")));
		}
		head.put("order_by", "release_date");
		head.put("sort_order", asc ? "asc" : "desc");
		head.put("count", out.size());
		// limit and offset are ignored and always reported as 0 and 1000, unlike FRED, which pages
		// release dates by them.
		head.put("offset", 0);
		head.put("limit", 1000);
		head.put("release_dates", out);
		return Http.Response.json(head);
	}

	private static Http.Response tags(DataSet data, Http.Request r, Map<String, Object> head) {
		Map<String, long[]> counts = new LinkedHashMap<String, long[]>();
		Map<String, String> groups = new LinkedHashMap<String, String>();
		for (Map<String, String> s : data.fredSeries) {
			for (String t : s.getOrDefault("tags", "").split("\\s+")) {
				if (t.isEmpty()) {
					continue;
				}
				String name = t.substring(t.indexOf(':') + 1).toLowerCase(Locale.ROOT);
				groups.put(name, t.indexOf(':') > 0 ? t.substring(0, t.indexOf(':')) : "gen");
				long[] c = counts.computeIfAbsent(name, k -> new long[2]);
				c[0]++;
				c[1] = Math.max(c[1], (long) DataSet.num(s.get("popularity")));
			}
		}
		List<String> names = new ArrayList<String>(counts.keySet());
		if ("popularity".equals(r.param("order_by", "series_count"))) {
			names.sort((a, b) -> Long.compare(counts.get(b)[1], counts.get(a)[1]));
		} else {
			names.sort((a, b) -> Long.compare(counts.get(b)[0], counts.get(a)[0]));
		}
		List<Object> out = new ArrayList<Object>();
		for (String n : names) {
			// Every tag gets the same created stamp, unlike FRED, which keeps each tag's own.
			out.add(Json.obj("name", n, "group_id", groups.get(n), "notes", "", "created", LocalDate.of(2012, 2, 27).toString() + " 10:18:19-06",
					"popularity", counts.get(n)[1], "series_count", counts.get(n)[0]));
		}
		// limit, offset and filters such as search_text and tag_names are ignored, so every tag
		// comes back, unlike FRED, which pages and filters them.
		head.put("order_by", r.param("order_by", "series_count"));
		head.put("sort_order", "desc");
		head.put("count", out.size());
		head.put("offset", 0);
		head.put("limit", 1000);
		head.put("tags", out);
		return Http.Response.json(head);
	}
}
