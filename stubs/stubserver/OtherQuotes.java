/*
 * Stand-in for the app's outside servers (see StubServer). This file: the other quote and rate
 * sources the app falls back on, computed from the same data:
 *
 *   min-api.cryptocompare.com/data/pricemultifull?fsyms=BTC,ETH&tsyms=USD   RAW and DISPLAY (crypto.csv)
 *   www.alphavantage.co/query?function=CURRENCY_EXCHANGE_RATE&from_currency=&to_currency=   (fx.csv)
 *   stooq.com/q/l/?s=EURUSD+USDJPY&f=<fields>&e=csv   one CSV line per symbol, one column per field
 *       letter: s symbol, d2 date, t2 time, o h l c open/high/low/close, p previous close,
 *       m3 change, n3 change percent, v volume, n name ("N/D" for an unknown symbol)
 *   financialmodelingprep.com/api/v3/quote/A,B, /historical-price-full/S[?from=&to=],
 *       /historical-price-full/stock_dividend/S
 *   bigcharts.marketwatch.com/quotes/multi.asp?view=Q|QC&msymb=A+B   the "multiquote quick" table and
 *       the "multiquote quickchart" blocks (Last:, Change:, High:, ... label cells)
 *   www.cnbc.com/quotes/?symbol=A,B   a page whose script holds "var symbolInfo = [...]"
 */
package stubserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.DataSet.Bar;
import stubserver.DataSet.Dividend;
import stubserver.DataSet.Quote;

final class OtherQuotes implements Http.Handler {

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		DataSet data = StubServer.data();
		switch (r.host) {
			case "min-api.cryptocompare.com":
				if (r.path.startsWith("/data/pricemultifull")) {
					return crypto(data, r);
				}
				break;
			case "www.alphavantage.co":
				return alphaVantage(data, r);
			case "stooq.com":
				if (r.path.startsWith("/q/l")) {
					return stooq(data, r);
				}
				break;
			case "financialmodelingprep.com":
				return fmp(data, r);
			case "bigcharts.marketwatch.com":
				if (r.path.startsWith("/quotes/multi.asp")) {
					return bigcharts(data, r);
				}
				break;
			case "www.cnbc.com":
				return cnbc(data, r);
			default:
				break;
		}
		return Http.Response.notFound(r.host + r.rawPath);
	}

	// ---------------------------------------------------------------- cryptocompare

	private static Http.Response crypto(DataSet data, Http.Request r) {
		List<String> coins = YahooApi.symbolList(r.param("fsyms", "").toUpperCase(Locale.ROOT));
		List<String> fiats = YahooApi.symbolList(r.param("tsyms", "USD").toUpperCase(Locale.ROOT));
		Map<String, Object> raw = new LinkedHashMap<String, Object>();
		Map<String, Object> display = new LinkedHashMap<String, Object>();
		for (String coin : coins) {
			Map<String, String> c = data.cryptoRow(coin);
			if (c == null) {
				continue;
			}
			Map<String, Object> rawBy = new LinkedHashMap<String, Object>();
			Map<String, Object> dispBy = new LinkedHashMap<String, Object>();
			for (String fiat : fiats) {
				double k = fiat.equals("USD") ? 1 : data.fxLatest(fiat);
				if (k == 0) {
					continue;
				}
				double price = DataSet.num(c.get("price")) * k;
				double openDay = DataSet.num(c.get("openDay")) * k, open24 = DataSet.num(c.get("open24h")) * k;
				double volDay = DataSet.num(c.get("volumeDay")), vol24 = DataSet.num(c.get("volume24h"));
				double supply = DataSet.num(c.get("supply"));
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("TYPE", "5");
				m.put("MARKET", "CCCAGG");
				m.put("FROMSYMBOL", coin);
				m.put("TOSYMBOL", fiat);
				m.put("FLAGS", "2049");
				m.put("PRICE", DataSet.round(price, 6));
				m.put("LASTUPDATE", (long) DataSet.num(c.get("lastUpdate")));
				m.put("VOLUMEDAY", volDay);
				m.put("VOLUMEDAYTO", DataSet.round(volDay * price, 2));
				m.put("VOLUME24HOUR", vol24);
				m.put("VOLUME24HOURTO", DataSet.round(vol24 * price, 2));
				m.put("OPENDAY", DataSet.round(openDay, 6));
				m.put("HIGHDAY", DataSet.round(DataSet.num(c.get("highDay")) * k, 6));
				m.put("LOWDAY", DataSet.round(DataSet.num(c.get("lowDay")) * k, 6));
				m.put("OPEN24HOUR", DataSet.round(open24, 6));
				m.put("HIGH24HOUR", DataSet.round(DataSet.num(c.get("high24h")) * k, 6));
				m.put("LOW24HOUR", DataSet.round(DataSet.num(c.get("low24h")) * k, 6));
				m.put("CHANGE24HOUR", DataSet.round(price - open24, 6));
				m.put("CHANGEPCT24HOUR", open24 == 0 ? 0.0 : DataSet.round((price - open24) * 100 / open24, 6));
				m.put("CHANGEDAY", DataSet.round(price - openDay, 6));
				m.put("CHANGEPCTDAY", openDay == 0 ? 0.0 : DataSet.round((price - openDay) * 100 / openDay, 6));
				m.put("SUPPLY", supply);
				m.put("MKTCAP", DataSet.round(supply * price, 2));
				m.put("TOTALVOLUME24H", vol24);
				m.put("TOTALVOLUME24HTO", DataSet.round(vol24 * price, 2));
				rawBy.put(fiat, m);
				String sign = fiat.equals("USD") ? "$" : fiat.equals("EUR") ? "€" : fiat;
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> e : m.entrySet()) {
					String key = e.getKey();
					Object v = e.getValue();
					if (key.equals("FROMSYMBOL")) {
						d.put(key, coin);
					} else if (key.equals("TOSYMBOL")) {
						d.put(key, sign);
					} else if (key.equals("LASTUPDATE")) {
						d.put(key, "Just now");
					} else if (key.startsWith("CHANGEPCT")) {
						d.put(key, Fmt.f2((Double) v));
					} else if (key.startsWith("VOLUME") && !key.endsWith("TO") || key.equals("SUPPLY") || key.equals("TOTALVOLUME24H")) {
						d.put(key, coin + " " + Fmt.big(((Number) v).doubleValue()));
					} else if (v instanceof Double) {
						double x = (Double) v;
						d.put(key, sign + " " + (Math.abs(x) >= 1e6 ? Fmt.big(x) : Fmt.commas(x, Math.abs(x) < 10 ? 4 : 2)));
					}
				}
				dispBy.put(fiat, d);
			}
			raw.put(coin, rawBy);
			display.put(coin, dispBy);
		}
		return Http.Response.json(Json.obj("RAW", raw, "DISPLAY", display));
	}

	// ---------------------------------------------------------------- alphavantage

	private static Http.Response alphaVantage(DataSet data, Http.Request r) {
		if (r.param("apikey") == null) {
			return Http.Response.json(Json.obj("Error Message", "the parameter apikey is invalid or missing."));
		}
		if (!"CURRENCY_EXCHANGE_RATE".equalsIgnoreCase(r.param("function", ""))) {
			return Http.Response.json(Json.obj("Error Message", "This API function (" + r.param("function", "") + ") does not exist."));
		}
		String from = r.param("from_currency", "").toUpperCase(Locale.ROOT);
		String to = r.param("to_currency", "").toUpperCase(Locale.ROOT);
		double rate = rate(data, from, to);
		if (rate == 0) {
			return Http.Response.json(Json.obj("Error Message", "Invalid API call. Please retry or visit the documentation for CURRENCY_EXCHANGE_RATE."));
		}
		LocalDate day = data.fxDates.isEmpty() ? data.lastDay : data.fxDates.get(data.fxDates.size() - 1);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("1. From_Currency Code", from);
		// From_Currency Name and To_Currency Name just repeat the currency codes here, whereas
		// Alpha Vantage gives the currency's full name, such as "United States Dollar".
		m.put("2. From_Currency Name", from);
		m.put("3. To_Currency Code", to);
		m.put("4. To_Currency Name", to);
		m.put("5. Exchange Rate", Fmt.f(rate, 8));
		// The refresh time is always 21:59:00 UTC on the latest fx.csv date, or on the data's last
		// day when fx.csv has no dates. Alpha Vantage instead stamps the time its rate was last
		// refreshed.
		m.put("6. Last Refreshed", day + " 21:59:00");
		m.put("7. Time Zone", "UTC");
		m.put("8. Bid Price", Fmt.f(rate * 0.9999, 8));
		m.put("9. Ask Price", Fmt.f(rate * 1.0001, 8));
		return Http.Response.json(Json.obj("Realtime Currency Exchange Rate", m));
	}

	/** Units of "to" for one "from", through US dollars; coins of crypto.csv count as currencies. */
	static double rate(DataSet data, String from, String to) {
		double f = usdPer(data, from), t = usdPer(data, to);
		return f == 0 || t == 0 ? 0 : f / t;
	}

	/** US dollars for one unit of a currency or coin; 0 if unknown. */
	private static double usdPer(DataSet data, String code) {
		if (code.equals("USD")) {
			return 1;
		}
		double units = data.fxLatest(code);
		if (units > 0) {
			return 1 / units;
		}
		Map<String, String> c = data.cryptoRow(code);
		return c == null ? 0 : DataSet.num(c.get("price"));
	}

	// ---------------------------------------------------------------- stooq

	private static Http.Response stooq(DataSet data, Http.Request r) {
		String fields = r.param("f", "sd2t2ohlcv");
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < fields.length(); i++) {
			int j = i + 1;
			while (j < fields.length() && Character.isDigit(fields.charAt(j))) {
				j++;
			}
			letters.add(fields.substring(i, j));
			i = j - 1;
		}
		StringBuilder sb = new StringBuilder();
		if (r.param("h") != null) {
			List<String> names = new ArrayList<String>();
			for (String l : letters) {
				names.add(stooqName(l));
			}
			sb.append(String.join(",", names)).append("\r\n");
		}
		for (String s : r.param("s", "").split("[+ ,]+")) {
			if (s.isEmpty()) {
				continue;
			}
			String sym = s.toUpperCase(Locale.ROOT);
			String dataSymbol = sym.endsWith(".US") ? sym.substring(0, sym.length() - 3)
					: sym.matches("[A-Z]{6}") && data.quote(sym + "=X") != null ? sym + "=X" : sym;
			Quote q = data.quote(dataSymbol);
			List<String> cols = new ArrayList<String>();
			for (String l : letters) {
				cols.add(q == null ? (l.equals("s") ? sym : "N/D") : stooqField(l, q, sym));
			}
			sb.append(String.join(",", cols)).append("\r\n");
		}
		return Http.Response.text(200, "text/plain; charset=utf-8", sb.toString());
	}

	private static String stooqName(String l) {
		switch (l) {
			case "s": return "Symbol";
			case "d2": return "Date";
			case "t2": return "Time";
			case "o": return "Open";
			case "h": return "High";
			case "l": return "Low";
			case "c": return "Close";
			case "p": return "Prev";
			case "m3": return "Change";
			case "n3": return "Change%";
			case "v": return "Volume";
			case "n": return "Name";
			default: return l;
		}
	}

	private static String stooqField(String l, Quote q, String sym) {
		int places = "CURRENCY".equals(q.quoteType) ? 5 : 2;
		ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochSecond(q.time), ZoneId.of("Europe/Warsaw"));
		switch (l) {
			case "s": return sym;
			case "d2": return t.toLocalDate().toString();
			case "t2": return t.format(DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US));
			case "o": return Fmt.f(q.open, places);
			case "h": return Fmt.f(q.high, places);
			case "l": return Fmt.f(q.low, places);
			case "c": return Fmt.f(q.price, places);
			case "p": return Fmt.f(q.prevClose, places);
			case "m3": return Fmt.f(q.change(), places);
			case "n3": return Fmt.f(q.changePercent(), 2);
			case "v": return Long.toString(q.volume);
			case "n": return q.shortName.replace(",", "");
			default: return "N/D";
		}
	}

	// ---------------------------------------------------------------- financialmodelingprep

	private static Http.Response fmp(DataSet data, Http.Request r) {
		if (r.param("apikey") == null) {
			return Http.Response.json(401, Json.obj("Error Message", "Invalid API KEY. Please retry or visit our documentation."));
		}
		String[] seg = r.segments();
		if (seg.length >= 4 && seg[0].equals("api") && seg[2].equals("quote")) {
			List<Object> out = new ArrayList<Object>();
			for (String s : YahooApi.symbolList(seg[3])) {
				Quote q = data.quote(s);
				if (q == null) {
					continue;
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("symbol", q.symbol);
				m.put("name", q.longName);
				m.put("price", q.price);
				m.put("changesPercentage", DataSet.round(q.changePercent(), 4));
				m.put("change", DataSet.round(q.change(), 4));
				m.put("dayLow", q.low);
				m.put("dayHigh", q.high);
				m.put("yearHigh", q.week52High);
				m.put("yearLow", q.week52Low);
				m.put("marketCap", q.marketCap == null ? Json.NULL : (Object) q.marketCap.longValue());
				m.put("priceAvg50", q.avg50);
				m.put("priceAvg200", q.avg200);
				m.put("exchange", fmpExchange(q));
				m.put("volume", q.volume);
				m.put("avgVolume", q.avgVolume3m);
				m.put("open", q.open);
				m.put("previousClose", q.prevClose);
				m.put("eps", q.epsTrailing == null ? Json.NULL : (Object) q.epsTrailing);
				m.put("pe", q.pe == null ? Json.NULL : (Object) q.pe);
				String next = null;
				for (Map<String, String> e : data.earnings) {
					if (e.get("symbol").equalsIgnoreCase(q.symbol) && LocalDate.parse(e.get("date")).isAfter(data.lastDay)) {
						next = e.get("date") + ("bmo".equals(e.get("time")) ? "T12:30:00.000+0000" : "T20:00:00.000+0000");
						break;
					}
				}
				m.put("earningsAnnouncement", next == null ? Json.NULL : next);
				m.put("sharesOutstanding", q.shares == null ? Json.NULL : (Object) q.shares.longValue());
				m.put("timestamp", q.time);
				out.add(m);
			}
			return Http.Response.json(out);
		}
		if (seg.length >= 5 && seg[2].equals("historical-price-full") && seg[3].equals("stock_dividend")) {
			String symbol = seg[4];
			List<Object> hist = new ArrayList<Object>();
			List<Dividend> divs = data.dividends(symbol, null, null);
			Collections.reverse(divs);
			for (Dividend d : divs) {
				// The record date is set one day after the ex-date and the declaration date thirty
				// days before it. Financial Modeling Prep reports the dates the company actually
				// announced instead.
				hist.add(Json.obj("date", d.exDate.toString(), "label", DateTimeFormatter.ofPattern("MMMM dd, yy", Locale.US).format(d.exDate),
						"adjDividend", d.amount, "dividend", d.amount, "recordDate", d.exDate.plusDays(1).toString(),
						"paymentDate", d.payDate == null ? "" : d.payDate.toString(), "declarationDate", d.exDate.minusDays(30).toString()));
			}
			return Http.Response.json(Json.obj("symbol", symbol.toUpperCase(Locale.ROOT), "historical", hist));
		}
		if (seg.length >= 4 && seg[2].equals("historical-price-full")) {
			String symbol = seg[3];
			List<Bar> all = data.bars(symbol);
			if (all.isEmpty()) {
				return Http.Response.json(Json.obj());
			}
			LocalDate from = r.param("from") != null ? LocalDate.parse(r.param("from")) : LocalDate.MIN;
			LocalDate to = r.param("to") != null ? LocalDate.parse(r.param("to")) : LocalDate.MAX;
			List<Object> hist = new ArrayList<Object>();
			for (int i = all.size() - 1; i >= 0; i--) {
				Bar b = all.get(i);
				if (b.date.isBefore(from) || b.date.isAfter(to)) {
					continue;
				}
				double prev = i > 0 ? all.get(i - 1).close : b.open;
				hist.add(Json.obj("date", b.date.toString(), "open", b.open, "high", b.high, "low", b.low, "close", b.close,
						"adjClose", b.adjClose, "volume", b.volume, "unadjustedVolume", b.volume, "change", DataSet.round(b.close - b.open, 4),
						"changePercent", b.open == 0 ? 0.0 : DataSet.round((b.close - b.open) * 100 / b.open, 5),
						"vwap", DataSet.round((b.high + b.low + b.close) / 3, 4),
						"label", DateTimeFormatter.ofPattern("MMMM dd, yy", Locale.US).format(b.date),
						"changeOverTime", prev == 0 ? 0.0 : DataSet.round((b.close - prev) / prev, 6)));
			}
			return Http.Response.json(Json.obj("symbol", symbol.toUpperCase(Locale.ROOT), "historical", hist));
		}
		return Http.Response.json(404, Json.obj("Error Message", "Not found"));
	}

	private static String fmpExchange(Quote q) {
		switch (q.exchange) {
			case "NMS": return "NASDAQ";
			case "NYQ": return "NYSE";
			case "PCX": return "AMEX";
			default: return q.fullExchangeName;
		}
	}

	// ---------------------------------------------------------------- bigcharts

	private static final Map<String, String> BIGCHARTS = new HashMap<String, String>();
	static {
		BIGCHARTS.put("DJIA", "^DJI");
		BIGCHARTS.put("SPX", "^GSPC");
		BIGCHARTS.put("COMP", "^IXIC");
		BIGCHARTS.put("RUT", "^RUT");
		BIGCHARTS.put("VIX", "^VIX");
		BIGCHARTS.put("US:NYA", "^NYA");
	}

	/** A BigCharts symbol (DJIA, SPX, EURUSD, CA:RY ...) as the data spells it. */
	private static String fromBigCharts(DataSet data, String s) {
		String u = s.toUpperCase(Locale.ROOT);
		if (BIGCHARTS.containsKey(u)) {
			return BIGCHARTS.get(u);
		}
		if (u.startsWith("CA:")) {
			return u.substring(3).replace('.', '-') + ".TO";
		}
		if (u.startsWith("UK:")) {
			return u.substring(3) + ".L";
		}
		if (u.matches("[A-Z]{6}") && data.quote(u + "=X") != null) {
			return u + "=X";
		}
		return u;
	}

	private static Http.Response bigcharts(DataSet data, Http.Request r) {
		boolean chart = "QC".equalsIgnoreCase(r.param("view", "Q"));
		StringBuilder sb = new StringBuilder();
		List<String> symbols = new ArrayList<String>();
		for (String s : r.param("msymb", "").split("[+ ,]+")) {
			if (!s.isEmpty()) {
				symbols.add(s);
			}
		}
		ZoneId ny = DataSet.NEW_YORK;
		if (!chart) {
			sb.append("<table class=\"multiquote quick\"><tr><th>Symbol</th><th>Last</th><th>Change</th><th>% Change</th><th>High</th>"
					+ "<th>Low</th><th>Volume</th><th>Time</th></tr>");
			for (String s : symbols) {
				Quote q = data.quote(fromBigCharts(data, s));
				if (q == null) {
					sb.append("<tr class=\"not-found\"><td class=\"symb-col\">").append(Fmt.xml(s)).append("</td><td colspan=\"7\">No quote found</td></tr>");
					continue;
				}
				String time = ZonedDateTime.ofInstant(Instant.ofEpochSecond(q.time), ny).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
				int places = "CURRENCY".equals(q.quoteType) ? 4 : 2;
				sb.append("<tr><td class=\"symb-col\">").append(Fmt.xml(s.toUpperCase(Locale.ROOT))).append("</td>")
						.append("<td class=\"last-col\">").append(Fmt.f(q.price, places)).append("</td>")
						.append("<td class=\"change-col ").append(q.change() < 0 ? "down" : "up").append("\">").append(q.change() > 0 ? "+" : "")
						.append(Fmt.f(q.change(), places)).append("</td>")
						.append("<td class=\"percent-col\">").append(Fmt.signed(q.changePercent())).append("%</td>")
						.append("<td class=\"high-col\">").append(Fmt.f(q.high, places)).append("</td>")
						.append("<td class=\"low-col\">").append(Fmt.f(q.low, places)).append("</td>")
						.append("<td class=\"volume-col\">").append(q.volume).append("</td>")
						.append("<td class=\"time-col\">").append(time).append("</td></tr>");
			}
			sb.append("</table>");
		} else {
			sb.append("<table class=\"multiquote quickchart\">");
			for (String s : symbols) {
				Quote q = data.quote(fromBigCharts(data, s));
				if (q == null) {
					continue;
				}
				String shown = s.toUpperCase(Locale.ROOT);
				ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochSecond(q.time), ny);
				sb.append("<tr><td class=\"aleft\" colspan=\"3\">").append(Fmt.xml(q.longName)).append(" (")
						.append(Fmt.xml(bigChartsExchange(q))).append(": ").append(Fmt.xml(shown)).append(")</td></tr>");
				sb.append("<tr><td>Last:</td><td>").append(Fmt.f2(q.price)).append("</td><td>High:</td><td>").append(Fmt.f2(q.high)).append("</td></tr>");
				sb.append("<tr><td>Change:</td><td>").append(q.change() > 0 ? "+" : "").append(Fmt.f2(q.change()))
						.append("</td><td>Low:</td><td>").append(Fmt.f2(q.low)).append("</td></tr>");
				sb.append("<tr><td>Open:</td><td>").append(Fmt.f2(q.open)).append("</td><td>Volume:</td><td>").append(q.volume).append("</td></tr>");
				sb.append("<tr><td class=\"acenter\">").append(t.toLocalDate()).append(' ')
						.append(t.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))).append("</td></tr>");
				sb.append("<tr class=\"bottom-row\"></tr>");
			}
			sb.append("</table>");
		}
		return Http.Response.html(YahooPages.page("BigCharts multiple quotes", sb.toString()));
	}

	private static String bigChartsExchange(Quote q) {
		switch (q.exchange) {
			case "NMS": return "NASDAQ";
			case "NYQ": return "NYSE";
			case "PCX": return "NYSE Arca";
			default: return q.quoteType.equals("INDEX") ? "INDEX" : q.fullExchangeName;
		}
	}

	// ---------------------------------------------------------------- cnbc

	/** A CNBC symbol (".SPX", ".DJI", "BRK.B", "VOD-GB") as the data spells it. */
	private static String fromCnbc(String s) {
		if (s.equals(".SPX")) {
			return "^GSPC";
		}
		if (s.equals(".SSEC")) {
			return "000001.SS";
		}
		if (s.startsWith(".")) {
			return "^" + s.substring(1);
		}
		return s.replace("'", "-P").replace('.', '-');
	}

	private static Http.Response cnbc(DataSet data, Http.Request r) {
		List<Object> infos = new ArrayList<Object>();
		List<String> seen = new ArrayList<String>();
		for (String s : YahooApi.symbolList(r.param("symbol", ""))) {
			if (seen.contains(s)) {
				continue;
			}
			seen.add(s);
			Quote q = data.quote(fromCnbc(s));
			if (q == null) {
				continue;
			}
			ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochSecond(q.time), ZoneId.of(q.timezone));
			String iso = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US));
			Map<String, Object> fund = new LinkedHashMap<String, Object>();
			fund.put("yrloprice", Fmt.f2(q.week52Low));
			fund.put("yrhiprice", Fmt.f2(q.week52High));
			fund.put("mktcapView", q.marketCap == null ? "" : Fmt.big(q.marketCap));
			fund.put("pe", q.pe == null ? "" : Fmt.f2(q.pe));
			fund.put("dividend", q.exDividendDate == null ? "" : Fmt.f2(q.forwardDivRate));
			fund.put("dividendyield", q.exDividendDate == null ? "" : Fmt.f(q.forwardDivYield, 4));
			fund.put("eps", q.epsTrailing == null ? "" : Fmt.f2(q.epsTrailing));
			fund.put("beta", q.beta == null ? "" : Fmt.f2(q.beta));
			Map<String, Object> events = Json.obj("div_ex_date", q.exDividendDate == null ? ""
					: q.exDividendDate.format(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US)));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("symbol", s);
			m.put("name", q.longName);
			m.put("exchange", bigChartsExchange(q));
			m.put("last", Fmt.f2(q.price));
			m.put("change", Fmt.f2(q.change()));
			m.put("change_pct", Fmt.f2(q.changePercent()));
			m.put("open", Fmt.f2(q.open));
			m.put("high", Fmt.f2(q.high));
			m.put("low", Fmt.f2(q.low));
			m.put("volume", Long.toString(q.volume));
			m.put("tendayavgvol", Long.toString(q.avgVolume10d));
			m.put("previous_day_closing", Fmt.f2(q.prevClose));
			m.put("last_time", iso);
			m.put("reg_last_time", t.format(DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US)));
			m.put("timeZone", q.tzShort());
			// Market status is always "REG_MKT" here, whereas CNBC reports the session actually in
			// progress, such as pre-market or after hours.
			m.put("curmktstatus", "REG_MKT");
			m.put("EventData", events);
			m.put("FundamentalData", fund);
			infos.add(m);
		}
		String script = "<script type=\"text/javascript\">var symbolInfo = " + Json.write(infos).replace(";", ",") + ";</script>";
		return Http.Response.html(YahooPages.page("Quotes", "<div id=\"quote\">" + script + "</div>"));
	}
}
