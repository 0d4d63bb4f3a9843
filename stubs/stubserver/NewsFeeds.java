/*
 * Stand-in for the app's outside servers (see StubServer). This file: the news answers, built from
 * news.csv and messages.csv for what the address asks:
 *
 *   any feed address of the feed hosts (news.google.com, feeds.finance.yahoo.com, rss.cnn.com,
 *   www.nasdaq.com/feed/rssoutbound, ...)   an RSS 2.0 channel of the items the address names: its
 *       symbols (s=, symbol=, q=$IBM, q=NYSE:IBM) pick the items about them; otherwise its words
 *       (path and query, e.g. "money_pf_taxes.rss" -> taxes, "topic/BUSINESS" -> business) pick the
 *       items whose topics or titles hold them; feeds.csv maps addresses without such words
 *       (numeric feed ids) to topics; an address matching nothing gets the latest items
 *   www.youtube.com/feeds/videos.xml         the same as an Atom feed (the "video" items)
 *   api.stocktwits.com/api/2/streams/symbol/S.json   the messages of a symbol, on one line
 *   search.twitter.com/search.json?q=$S      the same messages as search "results"
 *   finance.yahoo.com/news/<id>.html         the article page a news item links to
 */
package stubserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class NewsFeeds implements Http.Handler {

	/** Words of feed addresses that name no subject. */
	private static final Set<String> STOP = new HashSet<String>(Arrays.asList("rss", "xml", "feed", "feeds", "news", "id", "device",
			"html", "htm", "php", "asp", "aspx", "the", "and", "of", "com", "www", "http", "https", "services", "service", "rs",
			"search", "section", "hl", "en", "us", "ned", "gl", "ceid", "output", "format", "headline", "headlines", "topic",
			"when", "allinurl", "view", "partnerid", "wrss01", "latest", "all", "stories", "story", "podcast", "podcasts", "channel",
			"user", "videos", "stock", "stocks", "nyt", "reuters", "cnn", "money", "bizj", "marketwatch", "wsj", "combinedcms",
			"edition", "count", "doctype", "column", "tvradio", "cat", "index", "main", "outbound", "rssoutbound", "templates",
			"podlayer", "sai", "google", "yahoo", "mp4", "m4v", "mode", "cf", "new", "top", "most", "popular", "recent", "week",
			"month", "24hr", "rssindex", "this", "in", "on", "to", "for", "with", "24h"));

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		DataSet data = StubServer.data();
		if (r.host.equals("api.stocktwits.com")) {
			return stocktwits(data, r);
		}
		if (r.host.equals("search.twitter.com")) {
			return twitterSearch(data, r);
		}
		if (r.host.endsWith("finance.yahoo.com") && r.path.startsWith("/news/")) {
			return article(data, r);
		}
		// Every other address on any host gets a feed built from the data, with up to 50 items
		// chosen by matching the address's words. The public feed hosts publish their own items
		// for an address, so the content here depends only on the local news rows.
		List<String> terms = feedTerms(data, r);
		List<Map<String, String>> items = match(data, terms, 50, true);
		if (r.host.equals("www.youtube.com")) {
			return Http.Response.xml("application/atom+xml", atom(r, terms, items));
		}
		return Http.Response.xml("application/rss+xml", rss(r, terms, items));
	}

	// ---------------------------------------------------------------- choosing items

	/** The subject words of a feed address: feeds.csv topics, else the words of its path and query values. */
	static List<String> feedTerms(DataSet data, Http.Request r) {
		String where = r.host + r.rawPath + (r.rawQuery.isEmpty() ? "" : "?" + r.rawQuery);
		for (Map<String, String> f : data.feeds) {
			String url = f.get("url").replaceFirst("^https?://", "");
			if (!url.isEmpty() && where.startsWith(url)) {
				return queryTerms(f.get("topics"));
			}
		}
		StringBuilder text = new StringBuilder();
		for (String s : r.segments()) {
			text.append(' ').append(s.replaceAll("\\.(rss|xml|html?|php|aspx?)$", ""));
		}
		for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
			String k = e.getKey().toLowerCase(Locale.ROOT);
			if (k.matches("hl|gl|ceid|ned|edition|partnerid|output|format|count|doctype|mode|cf|channel_id|id|fsyms|tsyms|apikey|api_key|crumb")) {
				continue;
			}
			for (String v : e.getValue()) {
				if (k.equals("s") || k.equals("symbol")) {
					// a symbol parameter names symbols even when the data has none of them
					for (String sym : v.split("[,+\\s]+")) {
						if (!sym.isEmpty()) {
							text.append(" $").append(sym.replace("$", ""));
						}
					}
				} else {
					text.append(' ').append(v);
				}
			}
		}
		return queryTerms(text.toString());
	}

	/** Words and symbols of a text: "$IBM stock" -> [$IBM], "businessNews" -> [business], "money_pf_taxes" -> [pf, taxes]. */
	static List<String> queryTerms(String text) {
		Set<String> out = new LinkedHashSet<String>();
		if (text == null) {
			return new ArrayList<String>();
		}
		for (String token : text.split("[\\s,;+/_&|]+|%20")) {
			if (token.isEmpty()) {
				continue;
			}
			if (token.startsWith("$") || token.startsWith("^") || token.contains(":") || token.endsWith("=X")
					|| (token.length() <= 6 && token.equals(token.toUpperCase(Locale.ROOT)) && token.matches(".*[A-Z].*"))) {
				out.add(token);
				continue;
			}
			// camelCase and letter/digit boundaries split: businessNews -> business news
			for (String w : token.split("(?<=[a-z])(?=[A-Z])|[^A-Za-z0-9]+|(?<=[A-Za-z])(?=[0-9])|(?<=[0-9])(?=[A-Za-z])")) {
				String l = w.toLowerCase(Locale.ROOT);
				if (l.length() >= 2 && !STOP.contains(l) && !l.matches("[0-9]+")) {
					out.add(l);
				}
			}
		}
		return new ArrayList<String>(out);
	}

	/** A symbol reduced for comparing: "$IBM", "NYSE:IBM", "ibm" -> IBM; "BTCUSD=X", "BTC-USD" -> BTCUSD. */
	static String symbolKey(String s) {
		String t = s.trim().toUpperCase(Locale.ROOT);
		if (t.contains(":")) {
			t = t.substring(t.lastIndexOf(':') + 1);
		}
		t = t.replace("$", "").replace("^", "").replace("=X", "").replace("-", "").replace(".X", "");
		return t;
	}

	/**
	 * The items for some terms, newest first: those about the named symbols if any term is a symbol
	 * of the data, else those whose symbols, topics or title words hold a term, else (for a feed
	 * that names nothing the data knows) all of them when latestIfNone is set.
	 */
	static List<Map<String, String>> match(DataSet data, List<String> terms, int limit, boolean latestIfNone) {
		Set<String> known = new HashSet<String>();
		for (Map<String, String> n : data.news) {
			for (String s : n.get("symbols").split("\\s+")) {
				if (!s.isEmpty()) {
					known.add(symbolKey(s));
				}
			}
		}
		for (String s : data.instruments.keySet()) {
			known.add(symbolKey(s));
		}
		Set<String> symbols = new HashSet<String>();
		List<String> words = new ArrayList<String>();
		for (String t : terms) {
			boolean symbolish = !t.equals(t.toLowerCase(Locale.ROOT)) || t.startsWith("$") || t.startsWith("^");
			if ((symbolish && known.contains(symbolKey(t))) || t.startsWith("$")) {
				symbols.add(symbolKey(t));
			} else {
				String l = t.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9-]", "");
				if (l.length() >= 2 && !STOP.contains(l)) {
					words.add(l);
				}
			}
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : data.news) {
			if (!symbols.isEmpty()) {
				for (String s : n.get("symbols").split("\\s+")) {
					if (!s.isEmpty() && symbols.contains(symbolKey(s))) {
						out.add(n);
						break;
					}
				}
			} else if (!words.isEmpty()) {
				Set<String> topics = new HashSet<String>(Arrays.asList(n.get("topics").toLowerCase(Locale.ROOT).split("\\s+")));
				for (String sym : n.get("symbols").split("\\s+")) {
					if (!sym.isEmpty()) {
						topics.add(symbolKey(sym).toLowerCase(Locale.ROOT));
					}
				}
				String title = " " + n.get("title").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", " ") + " ";
				for (String w : words) {
					if (topics.contains(w) || topics.contains(w + "s") || (w.endsWith("s") && topics.contains(w.substring(0, w.length() - 1)))
							|| (w.length() >= 4 && title.contains(" " + w + " "))) {
						out.add(n);
						break;
					}
				}
			}
		}
		if (out.isEmpty() && symbols.isEmpty() && latestIfNone) {
			out.addAll(data.news);
		}
		out.sort((a, b) -> b.get("published").compareTo(a.get("published")));
		return out.size() > limit ? new ArrayList<Map<String, String>>(out.subList(0, limit)) : out;
	}

	static long published(Map<String, String> n) {
		return Instant.parse(n.get("published")).getEpochSecond();
	}

	static String link(Map<String, String> n) {
		return "https://finance.yahoo.com/news/" + n.get("id") + ".html";
	}

	private static String label(List<String> terms) {
		return terms.isEmpty() ? "Latest" : String.join(" ", terms);
	}

	// ---------------------------------------------------------------- RSS and Atom

	private static String rss(Http.Request r, List<String> terms, List<Map<String, String>> items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
		sb.append("<title>").append(Fmt.xml(r.host + " - " + label(terms))).append("</title>");
		sb.append("<link>").append(Fmt.xml(r.scheme() + "://" + r.host + r.rawPath)).append("</link>");
		sb.append("<description>").append(Fmt.xml("Items of the stand-in news data for: " + label(terms))).append("</description>");
		sb.append("<language>en-us</language>");
		if (!items.isEmpty()) {
			sb.append("<lastBuildDate>").append(Fmt.rfc822(published(items.get(0)))).append("</lastBuildDate>");
		}
		for (Map<String, String> n : items) {
			sb.append("\n<item><title>").append(Fmt.xml(n.get("title"))).append("</title>");
			sb.append("<link>").append(Fmt.xml(link(n))).append("</link>");
			sb.append("<description>").append(Fmt.xml("<p>" + n.get("description") + "</p>")).append("</description>");
			sb.append("<pubDate>").append(Fmt.rfc822(published(n))).append("</pubDate>");
			sb.append("<guid isPermaLink=\"false\">").append(Fmt.xml(n.get("id"))).append("</guid>");
			sb.append("<source url=\"").append(Fmt.xml(link(n))).append("\">").append(Fmt.xml(n.get("source"))).append("</source>");
			for (String t : n.get("topics").split("\\s+")) {
				if (!t.isEmpty()) {
					sb.append("<category>").append(Fmt.xml(t)).append("</category>");
				}
			}
			sb.append("</item>");
		}
		sb.append("\n</channel></rss>\n");
		return sb.toString();
	}

	/**
	 * Entries reuse the news items, so each entry's video id is a news id and its alternate link
	 * leads to the finance.yahoo.com article page. A public YouTube channel feed gives real video
	 * ids and links to YouTube watch pages.
	 */
	private static String atom(Http.Request r, List<String> terms, List<Map<String, String>> items) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" "
				+ "xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\">");
		sb.append("<title>").append(Fmt.xml(label(terms))).append("</title>");
		sb.append("<link rel=\"self\" href=\"").append(Fmt.xml(r.scheme() + "://" + r.host + r.target)).append("\"/>");
		for (Map<String, String> n : items) {
			String vid = n.get("id");
			String when = Instant.ofEpochSecond(published(n)).toString();
			sb.append("\n<entry><id>yt:video:").append(Fmt.xml(vid)).append("</id><yt:videoId>").append(Fmt.xml(vid)).append("</yt:videoId>");
			sb.append("<title>").append(Fmt.xml(n.get("title"))).append("</title>");
			sb.append("<link rel=\"alternate\" href=\"").append(Fmt.xml(link(n))).append("\"/>");
			sb.append("<author><name>").append(Fmt.xml(n.get("source"))).append("</name></author>");
			sb.append("<published>").append(when).append("</published><updated>").append(when).append("</updated>");
			sb.append("<media:group><media:title>").append(Fmt.xml(n.get("title"))).append("</media:title><media:description>")
					.append(Fmt.xml(n.get("description"))).append("</media:description></media:group></entry>");
		}
		sb.append("\n</feed>\n");
		return sb.toString();
	}

	// ---------------------------------------------------------------- articles

	private static Http.Response article(DataSet data, Http.Request r) {
		String id = r.path.substring("/news/".length()).replaceAll("\\.html?$", "");
		for (Map<String, String> n : data.news) {
			if (n.get("id").equals(id)) {
				String body = "<article><h1>" + Fmt.xml(n.get("title")) + "</h1><p class=\"byline\">" + Fmt.xml(n.get("source")) + " - "
						+ Fmt.rfc822(published(n)) + "</p><p>" + Fmt.xml(n.get("description")) + "</p></article>";
				return Http.Response.html(YahooPages.page(n.get("title"), body));
			}
		}
		return Http.Response.notFound("news item " + id);
	}

	// ---------------------------------------------------------------- messages

	private static List<Map<String, String>> messagesFor(DataSet data, String symbol) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		String key = symbolKey(symbol);
		for (Map<String, String> m : data.messages) {
			if (symbolKey(m.get("symbol")).equals(key)) {
				out.add(m);
			}
		}
		out.sort((a, b) -> b.get("created").compareTo(a.get("created")));
		return out;
	}

	/**
	 * Query parameters of the request are not read, so the public stream's paging parameters, such
	 * as since and max, have no effect. Every message of the symbol comes back in one answer.
	 */
	private static Http.Response stocktwits(DataSet data, Http.Request r) {
		String[] seg = r.segments();
		String symbol = seg.length > 0 ? seg[seg.length - 1].replaceAll("\\.json$", "") : "";
		List<Map<String, String>> list = messagesFor(data, symbol);
		DataSet.Quote q = data.quote(symbol);
		if (list.isEmpty() && q == null) {
			return Http.Response.json(404, Json.obj("response", Json.obj("status", 404), "errors",
					Json.arr(Json.obj("message", "Symbol not found"))));
		}
		// The cursor written below always says more is false and carries the message count as both
		// since and max. The public Stocktwits stream puts message ids there and pages through
		// older messages. Ids here are non-negative string hashes of the row's fields, so the same
		// row always gets the same id, though two rows may share one.
		List<Object> messages = new ArrayList<Object>();
		for (Map<String, String> m : list) {
			long id = Math.abs((long) (m.get("symbol") + m.get("created") + m.get("user")).hashCode());
			messages.add(Json.obj("id", id, "body", m.get("body"), "created_at", m.get("created"),
					"user", Json.obj("id", Math.abs((long) m.get("user").hashCode()), "username", m.get("user"), "name", m.get("name"),
							"avatar_url", "https://avatars.stocktwits.com/production/" + m.get("user") + "/thumb.png"),
					"symbols", Json.arr(Json.obj("symbol", symbol.toUpperCase(Locale.ROOT), "title", q != null ? q.longName : symbol)),
					"entities", Json.obj("sentiment", m.get("sentiment").isEmpty() ? Json.NULL : Json.obj("basic", m.get("sentiment")))));
		}
		// one line: the app parses the answer line by line
		return Http.Response.json(Json.obj("response", Json.obj("status", 200),
				"symbol", Json.obj("symbol", symbol.toUpperCase(Locale.ROOT), "title", q != null ? q.longName : symbol),
				"cursor", Json.obj("more", false, "since", messages.size(), "max", messages.size()), "messages", messages));
	}

	private static Http.Response twitterSearch(DataSet data, Http.Request r) {
		String query = r.param("q", "");
		List<Object> results = new ArrayList<Object>();
		for (String term : queryTerms(query)) {
			for (Map<String, String> m : messagesFor(data, term)) {
				results.add(Json.obj("created_at", Fmt.RFC822.format(Instant.parse(m.get("created")).atZone(java.time.ZoneId.of("GMT")))
						.replace(" GMT", " +0000"), "from_user", m.get("user"), "from_user_name", m.get("name"),
						"profile_image_url", "http://a0.twimg.com/profile_images/" + m.get("user") + "_normal.png",
						"id_str", Long.toString(Math.abs((long) (m.get("created") + m.get("user")).hashCode())), "text", m.get("body")));
			}
		}
		// completed_in, results_per_page and page are fixed values, and every message of every
		// term comes back in one list. The public search paged its results by the request's rpp
		// and page parameters, which are not read here.
		return Http.Response.json(Json.obj("completed_in", 0.012, "query", query, "results_per_page", 15, "page", 1, "results", results));
	}
}
