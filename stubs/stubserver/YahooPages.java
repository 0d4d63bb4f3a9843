/*
 * Stand-in for the app's outside servers (see StubServer). This file: the pages of finance.yahoo.com
 * (and its ca./uk. editions) that the app reads with jsoup or string scans, built from the data:
 *
 *   /quotes/A,B/view/v1      fin-streamer price fields and a table of names and "Avg Vol (3m)"
 *   /quotes/A,B/view/fv      a table of "Ex-Div Date", "EPS Est Next Year", "Forward P/E",
 *                            "Forward Annual Div Rate", "Forward Annual Div Yield", "Div Payment Date"
 *   /quote/S[?p=S]           fin-streamer fields, #quote-market-notice and #quote-summary cells
 *                            (data-test="PREV_CLOSE-value" ...)
 *   /quote/S/history?period1=&period2=|range=Nd &frequency=1d|1wk|1mo &filter=history|div
 *                            the prices table (Date, Open, High, Low, Close*, Adj Close**, Volume)
 *                            with dividend rows, and the HistoricalPriceStore script JSON
 *   /most-active, /gainers, /losers, /etfs   the movers table of the edition's market
 *   /calendar/earnings?day=&size=&offset=    the earnings table of one day
 *   /webservice/v1/symbols/A,B/quote?format=json    list.resources[].resource.fields
 *   /rss/headline?s=, /rss/SeekingAlpha?s=, /personal-finance/?format=rss   news feeds (NewsFeeds)
 *   /news/<id>.html          a news item's article page (NewsFeeds)
 */
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.DataSet.Bar;
import stubserver.DataSet.Dividend;
import stubserver.DataSet.Quote;

final class YahooPages implements Http.Handler {

	private static final NewsFeeds NEWS = new NewsFeeds();

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		DataSet data = StubServer.data();
		String[] seg = r.segments();
		if (seg.length == 0) {
			// The root path returns a one-line placeholder page instead of the Yahoo Finance home
			// page; only the paths handled below give page content.
			return Http.Response.html(page("Yahoo Finance", "<p>Stand-in for finance.yahoo.com</p>"));
		}
		switch (seg[0]) {
			case "quotes":
				if (seg.length >= 4 && seg[2].equals("view")) {
					List<String> symbols = YahooApi.symbolList(seg[1]);
					return Http.Response.html(seg[3].equals("fv") ? forwardView(data, symbols) : priceView(data, symbols));
				}
				break;
			case "quote":
				if (seg.length == 2) {
					return quotePage(data, seg[1]);
				}
				if (seg.length >= 3 && seg[2].equals("history")) {
					return historyPage(data, seg[1], r);
				}
				break;
			case "most-active":
			case "gainers":
			case "losers":
			case "etfs":
				return Http.Response.html(movers(data, seg[0], r.host));
			case "calendar":
				if (seg.length >= 2 && seg[1].equals("earnings")) {
					return Http.Response.html(earningsCalendar(data, r));
				}
				break;
			case "webservice":
				if (seg.length >= 4 && seg[2].equals("symbols")) {
					return webservice(data, seg[3]);
				}
				break;
			case "rss":
			case "personal-finance":
			case "news":
				return NEWS.handle(r);
			default:
				break;
		}
		return Http.Response.notFound(r.host + r.rawPath);
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html lang=\"en-US\"><head><meta charset=\"utf-8\"><title>" + Fmt.xml(title)
				+ "</title></head><body>" + body + "</body></html>";
	}

	private static String streamer(String symbol, String field, String value, String text) {
		return "<fin-streamer class=\"Fw(b)\" data-symbol=\"" + Fmt.xml(symbol) + "\" data-field=\"" + field + "\" data-trend=\"none\" value=\""
				+ Fmt.xml(value) + "\" active=\"\">" + Fmt.xml(text) + "</fin-streamer>";
	}

	private static String quoteLink(Quote q, String text) {
		return "<a href=\"/quote/" + Fmt.xml(q.symbol) + "?p=" + Fmt.xml(q.symbol) + "\" title=\"" + Fmt.xml(q.longName) + "\">"
				+ Fmt.xml(text) + "</a>";
	}

	private static String timeText(Quote q) {
		return ZonedDateTime.ofInstant(Instant.ofEpochSecond(q.time), ZoneId.of(q.timezone))
				.format(DateTimeFormatter.ofPattern("h:mma z", Locale.US));
	}

	// ---------------------------------------------------------------- quotes views

	private static String priceView(DataSet data, List<String> symbols) {
		StringBuilder sb = new StringBuilder("<div id=\"pf-detail-table\"><table><thead><tr><th>Symbol</th><th>Last Price</th><th>Change</th>"
				+ "<th>Chg %</th><th>Market Time</th><th>Volume</th><th>Avg Vol (3m)</th><th>Market Cap</th></tr></thead><tbody>");
		for (String s : symbols) {
			Quote q = data.quote(s);
			if (q == null) {
				continue;
			}
			sb.append("<tr><td>").append(quoteLink(q, q.symbol)).append("</td>");
			sb.append("<td>").append(streamer(s, "regularMarketPrice", Json.number(q.price), Fmt.commas(q.price, 2))).append("</td>");
			sb.append("<td>").append(streamer(s, "regularMarketChange", Json.number(DataSet.round(q.change(), 4)), Fmt.signed(q.change()))).append("</td>");
			sb.append("<td>").append(streamer(s, "regularMarketChangePercent", Json.number(DataSet.round(q.changePercent(), 4)),
					"(" + Fmt.signed(q.changePercent()) + "%)")).append("</td>");
			sb.append("<td>").append(streamer(s, "regularMarketTime", Long.toString(q.time), timeText(q))).append("</td>");
			sb.append("<td>").append(streamer(s, "regularMarketVolume", Long.toString(q.volume), Fmt.commas(q.volume, 0))).append("</td>");
			sb.append("<td aria-label=\"Avg Vol (3m)\">").append(Fmt.commas(q.avgVolume3m, 0)).append("</td>");
			sb.append("<td>");
			if (q.marketCap != null) {
				sb.append(streamer(s, "marketCap", Json.number(q.marketCap), Fmt.big(q.marketCap)));
			}
			sb.append("</td></tr>");
		}
		sb.append("</tbody></table></div>");
		return page("Quotes", sb.toString());
	}

	private static String forwardView(DataSet data, List<String> symbols) {
		StringBuilder sb = new StringBuilder("<table><thead><tr><th>Symbol</th><th>Ex-Div Date</th><th>EPS Est Next Year</th>"
				+ "<th>Forward P/E</th><th>Forward Annual Div Rate</th><th>Forward Annual Div Yield</th><th>Div Payment Date</th></tr></thead><tbody>");
		for (String s : symbols) {
			Quote q = data.quote(s);
			if (q == null) {
				continue;
			}
			boolean div = q.exDividendDate != null;
			sb.append("<tr><td>").append(quoteLink(q, q.symbol)).append("</td>");
			sb.append("<td aria-label=\"Ex-Div Date\">").append(div ? Fmt.MDY.format(q.exDividendDate) : "-").append("</td>");
			sb.append("<td aria-label=\"EPS Est Next Year\">").append(q.epsForward != null ? Fmt.f2(q.epsForward) : "-").append("</td>");
			sb.append("<td aria-label=\"Forward P/E\">").append(q.forwardPe != null ? Fmt.f2(q.forwardPe) : "-").append("</td>");
			sb.append("<td aria-label=\"Forward Annual Div Rate\">").append(div ? Fmt.f2(q.forwardDivRate) : "-").append("</td>");
			sb.append("<td aria-label=\"Forward Annual Div Yield\">").append(div ? Fmt.pct(q.forwardDivYield) : "-").append("</td>");
			sb.append("<td aria-label=\"Div Payment Date\">").append(div && q.dividendPayDate != null ? Fmt.MDY.format(q.dividendPayDate) : "-")
					.append("</td></tr>");
		}
		sb.append("</tbody></table>");
		return page("Quotes", sb.toString());
	}

	// ---------------------------------------------------------------- quote page

	private static Http.Response quotePage(DataSet data, String symbol) {
		Quote q = data.quote(symbol);
		if (q == null) {
			return Http.Response.notFound("quote " + symbol);
		}
		String s = symbol;
		StringBuilder sb = new StringBuilder();
		sb.append("<div id=\"quote-header-info\"><h1>").append(Fmt.xml(q.longName)).append(" (").append(Fmt.xml(q.symbol)).append(")</h1>");
		sb.append(streamer(s, "regularMarketPrice", Json.number(q.price), Fmt.commas(q.price, 2)));
		sb.append(streamer(s, "regularMarketChange", Json.number(DataSet.round(q.change(), 4)), Fmt.signed(q.change())));
		sb.append(streamer(s, "regularMarketChangePercent", Json.number(DataSet.round(q.changePercent(), 4)),
				"(" + Fmt.signed(q.changePercent()) + "%)"));
		ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochSecond(q.time), ZoneId.of(q.timezone));
		// The notice always reads "At close:" followed by the quote time, whatever that time is,
		// where the live quote page shows a different notice while the market is open.
		sb.append("<div id=\"quote-market-notice\"><span>At close: ")
				.append(t.format(DateTimeFormatter.ofPattern("MMMM d hh:mma z", Locale.US))).append("</span></div></div>");
		sb.append("<div id=\"quote-summary\"><table><tbody>");
		row(sb, "Previous Close", "PREV_CLOSE-value", Fmt.commas(q.prevClose, 2));
		row(sb, "Open", "OPEN-value", Fmt.commas(q.open, 2));
		row(sb, "Day's Range", "DAYS_RANGE-value", Fmt.commas(q.low, 2) + " - " + Fmt.commas(q.high, 2));
		row(sb, "52 Week Range", "FIFTY_TWO_WK_RANGE-value", Fmt.commas(q.week52Low, 2) + " - " + Fmt.commas(q.week52High, 2));
		row(sb, "Volume", "TD_VOLUME-value", Fmt.commas(q.volume, 0));
		row(sb, "Avg. Volume", "AVERAGE_VOLUME_3MONTH-value", Fmt.commas(q.avgVolume3m, 0));
		sb.append("</tbody></table><table><tbody>");
		if (q.marketCap != null) {
			row(sb, "Market Cap", "MARKET_CAP-value", Fmt.big(q.marketCap));
		}
		if (q.beta != null) {
			row(sb, "Beta (5Y Monthly)", "BETA_5Y-value", Fmt.f2(q.beta));
		}
		if (q.epsTrailing != null) {
			row(sb, "PE Ratio (TTM)", "PE_RATIO-value", q.pe != null ? Fmt.f2(q.pe) : "N/A");
			row(sb, "EPS (TTM)", "EPS_RATIO-value", Fmt.f2(q.epsTrailing));
		}
		for (Map<String, String> e : data.earnings) {
			if (e.get("symbol").equalsIgnoreCase(q.symbol) && LocalDate.parse(e.get("date")).isAfter(data.lastDay)) {
				row(sb, "Earnings Date", "EARNINGS_DATE-value", Fmt.MDY.format(LocalDate.parse(e.get("date"))));
				break;
			}
		}
		boolean fund = "ETF".equals(q.quoteType) || "MUTUALFUND".equals(q.quoteType);
		if (q.exDividendDate != null && !fund) {
			row(sb, "Forward Dividend & Yield", "DIVIDEND_AND_YIELD-value", Fmt.f2(q.forwardDivRate) + " (" + Fmt.pct(q.forwardDivYield) + ")");
			row(sb, "Ex-Dividend Date", "EX_DIVIDEND_DATE-value", Fmt.MDY.format(q.exDividendDate));
		}
		if (fund && q.exDividendDate != null) {
			row(sb, "Yield", "TD_YIELD-value", Fmt.pct(q.trailingDivYield));
		}
		if (q.expenseRatio != null) {
			row(sb, "Expense Ratio (net)", "EXPENSE_RATIO-value", Fmt.f2(q.expenseRatio) + "%");
		}
		if (q.targetMean != null) {
			row(sb, "1y Target Est", "ONE_YEAR_TARGET_PRICE-value", Fmt.commas(q.targetMean, 2));
		}
		sb.append("</tbody></table></div>");
		return Http.Response.html(page(q.longName + " (" + q.symbol + ")", sb.toString()));
	}

	private static void row(StringBuilder sb, String label, String test, String value) {
		sb.append("<tr><td><span>").append(Fmt.xml(label)).append("</span></td><td data-test=\"").append(test).append("\">")
				.append(Fmt.xml(value)).append("</td></tr>");
	}

	// ---------------------------------------------------------------- history page

	private static Http.Response historyPage(DataSet data, String symbol, Http.Request r) {
		Quote q = data.quote(symbol);
		List<Bar> all = data.bars(symbol);
		if (q == null || all.isEmpty()) {
			return Http.Response.notFound("history " + symbol);
		}
		String filter = r.param("filter", "history").toLowerCase(Locale.ROOT);
		String frequency = r.param("frequency", r.param("interval", "1d"));
		if (!frequency.matches("1d|1wk|1mo")) {
			frequency = "1d";
		}
		List<Bar> daily = DataSet.select(all, r.param("period1"), r.param("period2"), r.param("range", r.param("period1") == null ? "1y" : null));
		LocalDate from, to;
		if (r.param("period1") != null) {
			from = Fmt.date((long) DataSet.num(r.param("period1")), DataSet.NEW_YORK);
			to = r.param("period2") != null ? Fmt.date((long) DataSet.num(r.param("period2")), DataSet.NEW_YORK) : data.lastDay;
		} else {
			from = daily.isEmpty() ? data.lastDay : daily.get(0).date;
			to = data.lastDay;
		}
		List<Bar> bars = filter.equals("history") ? DataSet.aggregate(daily, frequency) : Collections.<Bar>emptyList();
		List<Dividend> divs = filter.equals("history") || filter.equals("div") ? data.dividends(symbol, from, to)
				: Collections.<Dividend>emptyList();
		// newest first, dividends placed before the first trading day on or after their ex-date
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Bar b : bars) {
			rows.add(new Object[] { b.date, b });
		}
		for (Dividend d : divs) {
			rows.add(new Object[] { d.exDate, d });
		}
		rows.sort((a, b) -> {
			int c = ((LocalDate) b[0]).compareTo((LocalDate) a[0]);
			if (c != 0) {
				return c;
			}
			return (a[1] instanceof Dividend ? 0 : 1) - (b[1] instanceof Dividend ? 0 : 1);
		});
		StringBuilder sb = new StringBuilder();
		sb.append("<section data-test=\"qsp-historical\"><table class=\"W(100%) M(0)\" data-test=\"historical-prices\"><thead><tr>");
		if (filter.equals("div")) {
			sb.append("<th><span>Date</span></th><th><span>Dividends</span></th>");
		} else {
			for (String h : new String[] { "Date", "Open", "High", "Low", "Close*", "Adj Close**", "Volume" }) {
				sb.append("<th><span>").append(h).append("</span></th>");
			}
		}
		sb.append("</tr></thead><tbody>");
		StringBuilder json = new StringBuilder();
		for (Object[] row : rows) {
			LocalDate d = (LocalDate) row[0];
			if (json.length() > 0) {
				json.append(',');
			}
			if (row[1] instanceof Bar) {
				Bar b = (Bar) row[1];
				sb.append("<tr><td><span>").append(Fmt.MDY.format(d)).append("</span></td>");
				for (double v : new double[] { b.open, b.high, b.low, b.close, b.adjClose }) {
					sb.append("<td><span>").append(Fmt.commas(v, 2)).append("</span></td>");
				}
				sb.append("<td><span>").append("MUTUALFUND".equals(q.quoteType) ? "-" : Fmt.commas(b.volume, 0)).append("</span></td></tr>");
				json.append(Json.write(Json.obj("date", b.epoch(), "open", b.open, "high", b.high, "low", b.low, "close", b.close,
						"volume", b.volume, "adjclose", b.adjClose)));
			} else {
				Dividend dv = (Dividend) row[1];
				sb.append("<tr><td><span>").append(Fmt.MDY.format(d)).append("</span></td>");
				if (filter.equals("div")) {
					sb.append("<td><strong>").append(Json.number(dv.amount)).append("</strong> <span>Dividend</span></td></tr>");
				} else {
					sb.append("<td colspan=\"6\"><strong>").append(Json.number(dv.amount)).append("</strong> <span>Dividend</span></td></tr>");
				}
				long t = ZonedDateTime.of(d, java.time.LocalTime.of(9, 30), DataSet.NEW_YORK).toEpochSecond();
				json.append(Json.write(Json.obj("amount", dv.amount, "date", t, "type", "DIVIDEND", "data", dv.amount)));
			}
		}
		sb.append("</tbody><tfoot><tr><td colspan=\"7\"><span>*Close price adjusted for splits.</span>"
				+ "<span>**Adjusted close price adjusted for splits and dividend and/or capital gain distributions.</span></td></tr></tfoot></table></section>");
		String script = "<script>root.App.main = {\"context\":{\"dispatcher\":{\"stores\":{\"HistoricalPriceStore\":{\"prices\":["
				+ json + "],\"isPending\":false,\"firstTradeDate\":" + all.get(0).epoch() + ",\"id\":\"" + Fmt.xml(q.symbol)
				+ "\",\"timeZone\":{\"gmtOffset\":" + q.gmtOffsetMillis() / 1000 + "},\"eventsData\":[]}}}}};</script>";
		return Http.Response.html(page(q.longName + " (" + q.symbol + ") Stock Historical Prices & Data", sb + script));
	}

	// ---------------------------------------------------------------- movers

	private static String movers(DataSet data, String kind, String host) {
		List<Quote> list = new ArrayList<Quote>();
		for (Quote q : data.allQuotes()) {
			if (!marketOf(q).equals(host.startsWith("ca.") ? "CA" : host.startsWith("uk.") ? "UK" : "US")) {
				continue;
			}
			boolean equity = "EQUITY".equals(q.quoteType);
			if ((kind.equals("most-active") && equity) || (kind.equals("gainers") && equity && q.changePercent() > 0)
					|| (kind.equals("losers") && equity && q.changePercent() < 0) || (kind.equals("etfs") && "ETF".equals(q.quoteType))) {
				list.add(q);
			}
		}
		if (kind.equals("gainers")) {
			list.sort((a, b) -> Double.compare(b.changePercent(), a.changePercent()));
		} else if (kind.equals("losers")) {
			list.sort((a, b) -> Double.compare(a.changePercent(), b.changePercent()));
		} else {
			list.sort((a, b) -> Long.compare(b.volume, a.volume));
		}
		StringBuilder sb = new StringBuilder("<div id=\"scr-res-table\"><table><thead><tr><th>Symbol</th><th>Name</th><th>Price (Intraday)</th>"
				+ "<th>Change</th><th>% Change</th><th>Volume</th><th>Avg Vol (3 month)</th><th>Market Cap</th><th>PE Ratio (TTM)</th></tr></thead><tbody>");
		for (Quote q : list) {
			sb.append("<tr><td>").append(quoteLink(q, q.symbol)).append("</td><td>").append(Fmt.xml(q.shortName)).append("</td>");
			sb.append("<td>").append(streamer(q.symbol, "regularMarketPrice", Json.number(q.price), Fmt.commas(q.price, 2))).append("</td>");
			sb.append("<td>").append(streamer(q.symbol, "regularMarketChange", Json.number(DataSet.round(q.change(), 4)), Fmt.signed(q.change()))).append("</td>");
			sb.append("<td>").append(streamer(q.symbol, "regularMarketChangePercent", Json.number(DataSet.round(q.changePercent(), 4)),
					Fmt.signed(q.changePercent()) + "%")).append("</td>");
			sb.append("<td>").append(Fmt.big(q.volume)).append("</td><td>").append(Fmt.big(q.avgVolume3m)).append("</td>");
			sb.append("<td>").append(q.marketCap != null ? Fmt.big(q.marketCap) : "N/A").append("</td>");
			sb.append("<td>").append(q.pe != null ? Fmt.f2(q.pe) : "N/A").append("</td></tr>");
		}
		sb.append("</tbody></table></div>");
		return page(kind, sb.toString());
	}

	/** The market an instrument trades in, from its exchange suffix (.TO and .V Canada, .L the UK). */
	static String marketOf(Quote q) {
		String s = q.symbol.toUpperCase(Locale.ROOT);
		if (s.endsWith(".TO") || s.endsWith(".V")) {
			return "CA";
		}
		if (s.endsWith(".L")) {
			return "UK";
		}
		return "US";
	}

	// ---------------------------------------------------------------- earnings calendar

	private static String earningsCalendar(DataSet data, Http.Request r) {
		String day = r.param("day", data.lastDay.toString());
		String symbol = r.param("symbol");
		int size = (int) DataSet.num(r.param("size", "100"));
		int offset = (int) DataSet.num(r.param("offset", "0"));
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : data.earnings) {
			if (symbol != null ? e.get("symbol").equalsIgnoreCase(symbol) : e.get("date").equals(day)) {
				rows.add(e);
			}
		}
		StringBuilder sb = new StringBuilder("<table><thead><tr><th>Symbol</th><th>Company</th><th>Earnings Call Time</th>"
				+ "<th>EPS Estimate</th><th>Reported EPS</th><th>Surprise(%)</th></tr></thead><tbody>");
		for (int i = offset; i < rows.size() && i < offset + (size <= 0 ? 100 : size); i++) {
			Map<String, String> e = rows.get(i);
			Quote q = data.quote(e.get("symbol"));
			String name = q != null ? q.longName : e.get("symbol");
			Double est = DataSet.numOrNull(e.get("epsEstimate"));
			Double rep = DataSet.numOrNull(e.get("epsReported"));
			String surprise = est != null && rep != null && est != 0 ? Fmt.signed((rep - est) * 100 / Math.abs(est)) : "-";
			sb.append("<tr><td><a href=\"/quote/").append(Fmt.xml(e.get("symbol"))).append("\">").append(Fmt.xml(e.get("symbol")))
					.append("</a></td><td>").append(Fmt.xml(name)).append("</td><td>").append(callTime(e.get("time")))
					.append("</td><td>").append(est != null ? Fmt.f2(est) : "-").append("</td><td>").append(rep != null ? Fmt.f2(rep) : "-")
					.append("</td><td>").append(surprise).append("</td></tr>");
		}
		sb.append("</tbody></table>");
		return page("Earnings Calendar for " + day, sb.toString());
	}

	static String callTime(String t) {
		if ("bmo".equalsIgnoreCase(t)) {
			return "Before Market Open";
		}
		if ("amc".equalsIgnoreCase(t)) {
			return "After Market Close";
		}
		return "Time Not Supplied";
	}

	// ---------------------------------------------------------------- webservice

	private static Http.Response webservice(DataSet data, String symbols) {
		List<Object> resources = new ArrayList<Object>();
		for (String s : YahooApi.symbolList(symbols)) {
			Quote q = data.quote(s);
			if (q == null) {
				continue;
			}
			Map<String, Object> f = Json.obj("change", Fmt.f(q.change(), 6), "chg_percent", Fmt.f(q.changePercent(), 6),
					"day_high", Fmt.f(q.high, 6), "day_low", Fmt.f(q.low, 6), "issuer_name", q.longName, "name", q.shortName,
					"price", Fmt.f(q.price, 6), "symbol", q.symbol, "ts", Long.toString(q.time), "type", q.quoteType.toLowerCase(Locale.ROOT),
					"utctime", Instant.ofEpochSecond(q.time).toString(), "volume", Long.toString(q.volume),
					"year_high", Fmt.f(q.week52High, 6), "year_low", Fmt.f(q.week52Low, 6));
			resources.add(Json.obj("resource", Json.obj("classname", "Quote", "fields", f)));
		}
		return Http.Response.json(Json.obj("list", Json.obj("meta", Json.obj("type", "resource-list", "start", 0, "count", resources.size()),
				"resources", resources)));
	}
}
