/*
 * Stand-in for the app's outside servers (see StubServer). This file: the JSON APIs of
 * query1/query2.finance.yahoo.com and the cookie of fc.yahoo.com, as HttpHelper, YahooQuoteFetcher,
 * StockDataLoader, ExchangeRateFetcher, OptionChainTab, SymbolLookup and ScreenerMain call them:
 *
 *   fc.yahoo.com/                          Set-Cookie A3=... (status 404, as the real host answers)
 *   /v1/test/getcrumb                      the crumb belonging to the A3 cookie sent
 *   /v7/finance/quote?symbols=A,B[&formatted=true]   quoteResponse.result[]   (needs cookie + crumb)
 *   /v10/finance/quoteSummary/S?modules=   price, summaryDetail, financialData, calendarEvents,
 *                                          defaultKeyStatistics, quoteUnadjustedPerformanceOverview
 *                                          (needs cookie + crumb)
 *   /v7/finance/options/S[?date=epoch]     optionChain, priced from options.csv (needs cookie + crumb)
 *   /v7|v8/finance/chart/S?range|period1&period2&interval[&comparisons=A,B][&events=div]
 *   /v1/finance/search?q=                  quotes[] and news[]
 *   /v1/finance/screener/predefined/saved?scrIds=&count=   finance.result[0].quotes[]
 *
 * The crumb is derived from the cookie, so no state is kept; a missing or wrong crumb gets the
 * 401 "Invalid Crumb" answer, as from the real host.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.DataSet.Bar;
import stubserver.DataSet.Dividend;
import stubserver.DataSet.Quote;

final class YahooApi implements Http.Handler {

	private static final String SECRET = "stand-in crumb key";
	private final SecureRandom random = new SecureRandom();

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		DataSet data = StubServer.data();
		if (r.host.equals("fc.yahoo.com")) {
			byte[] b = new byte[24];
			random.nextBytes(b);
			String value = "d=AQAB" + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
			return Http.Response.text(404, "text/html; charset=utf-8", "<html><body>Not Found</body></html>")
					.header("Set-Cookie", "A3=" + value + "; Max-Age=31557600; Domain=.yahoo.com; Path=/; SameSite=None; Secure; HttpOnly");
		}
		String p = r.path;
		if (p.equals("/v1/test/getcrumb")) {
			String a3 = r.cookie("A3");
			if (a3 == null || a3.isEmpty()) {
				return Http.Response.text(401, "text/plain;charset=utf-8", "");
			}
			return Http.Response.plain(crumbFor(a3));
		}
		String[] seg = r.segments();
		if (seg.length >= 3 && seg[1].equals("finance")) {
			String api = seg[0] + "/" + seg[2];
			switch (api) {
				case "v6/quote":
				case "v7/quote":
					return crumbOk(r) ? quotes(data, r) : unauthorized();
				case "v10/quoteSummary":
				case "v11/quoteSummary":
					return crumbOk(r) ? quoteSummary(data, seg.length > 3 ? seg[3] : "", r) : unauthorized();
				case "v7/options":
					return crumbOk(r) ? options(data, seg.length > 3 ? seg[3] : "", r) : unauthorized();
				case "v7/chart":
				case "v8/chart":
					return chart(data, seg.length > 3 ? seg[3] : "", r);
				case "v1/search":
					return search(data, r);
				case "v1/screener":
					return screener(data, r);
				default:
					break;
			}
		}
		return Http.Response.json(404, Json.obj("finance", Json.obj("result", Json.NULL, "error",
				Json.obj("code", "Not Found", "description", "HTTP 404 Not Found"))));
	}

	static String crumbFor(String a3) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest((SECRET + a3).getBytes(StandardCharsets.UTF_8));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(h).substring(0, 11);
	}

	private static boolean crumbOk(Http.Request r) throws Exception {
		String a3 = r.cookie("A3");
		String crumb = r.param("crumb");
		return a3 != null && crumb != null && crumb.equals(crumbFor(a3));
	}

	private static Http.Response unauthorized() {
		return Http.Response.json(401, Json.obj("finance", Json.obj("result", Json.NULL, "error",
				Json.obj("code", "Unauthorized", "description", "Invalid Crumb"))));
	}

	static List<String> symbolList(String s) {
		List<String> out = new ArrayList<String>();
		if (s == null) {
			return out;
		}
		for (String part : s.split("[,\\s]+")) {
			if (!part.trim().isEmpty()) {
				out.add(part.trim());
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- v7 quote

	private static Http.Response quotes(DataSet data, Http.Request r) {
		List<Object> result = new ArrayList<Object>();
		boolean formatted = "true".equalsIgnoreCase(r.param("formatted"));
		for (String s : symbolList(r.param("symbols"))) {
			Quote q = data.quote(s);
			if (q != null) {
				result.add(formatted ? formatted(quoteJson(q), q) : quoteJson(q));
			}
		}
		return Http.Response.json(Json.obj("quoteResponse", Json.obj("result", result, "error", Json.NULL)));
	}

	static Map<String, Object> quoteJson(Quote q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("language", "en-US");
		m.put("region", "US");
		m.put("quoteType", q.quoteType);
		m.put("typeDisp", q.typeDisp());
		m.put("quoteSourceName", "Delayed Quote");
		m.put("currency", q.currency);
		m.put("exchange", q.exchange);
		m.put("shortName", q.shortName);
		m.put("longName", q.longName);
		m.put("exchangeTimezoneName", q.timezone);
		m.put("exchangeTimezoneShortName", q.tzShort());
		m.put("gmtOffSetMilliseconds", q.gmtOffsetMillis());
		// Every symbol gets the market us_market here, also listings abroad, whereas Yahoo names
		// the market of the symbol's own exchange.
		m.put("market", "us_market");
		// The market state is always CLOSED in this stub, whatever the time of the request, while
		// Yahoo reports the session actually under way, such as REGULAR, PRE or POST.
		m.put("marketState", "CLOSED");
		m.put("regularMarketPrice", DataSet.round(q.price, 4));
		m.put("regularMarketTime", q.time);
		m.put("regularMarketChange", DataSet.round(q.change(), 4));
		m.put("regularMarketChangePercent", DataSet.round(q.changePercent(), 4));
		m.put("regularMarketOpen", q.open);
		m.put("regularMarketDayHigh", q.high);
		m.put("regularMarketDayLow", q.low);
		m.put("regularMarketDayRange", Fmt.f2(q.low) + " - " + Fmt.f2(q.high));
		m.put("regularMarketVolume", q.volume);
		m.put("regularMarketPreviousClose", q.prevClose);
		m.put("fullExchangeName", q.fullExchangeName);
		m.put("averageDailyVolume3Month", q.avgVolume3m);
		m.put("averageDailyVolume10Day", q.avgVolume10d);
		m.put("fiftyTwoWeekLow", q.week52Low);
		m.put("fiftyTwoWeekHigh", q.week52High);
		m.put("fiftyTwoWeekRange", Fmt.f2(q.week52Low) + " - " + Fmt.f2(q.week52High));
		m.put("fiftyDayAverage", q.avg50);
		m.put("twoHundredDayAverage", q.avg200);
		if (q.exDividendDate != null) {
			m.put("trailingAnnualDividendRate", q.trailingDivRate);
			m.put("trailingAnnualDividendYield", q.trailingDivYield);
			m.put("dividendRate", q.forwardDivRate);
			m.put("dividendYield", DataSet.round(q.forwardDivYield * 100, 2));
			if (q.dividendPayDate != null) {
				m.put("dividendDate", q.dividendPayDate.atStartOfDay(ZoneId.of("UTC")).toEpochSecond());
			}
			m.put("exDividendDate", q.exDividendDate.atStartOfDay(ZoneId.of("UTC")).toEpochSecond());
		}
		if (q.epsTrailing != null) {
			m.put("epsTrailingTwelveMonths", q.epsTrailing);
		}
		if (q.epsForward != null) {
			m.put("epsForward", q.epsForward);
		}
		if (q.pe != null) {
			m.put("trailingPE", q.pe);
		}
		if (q.forwardPe != null) {
			m.put("forwardPE", q.forwardPe);
		}
		if (q.shares != null) {
			m.put("sharesOutstanding", q.shares.longValue());
		}
		if (q.bookValue != null) {
			m.put("bookValue", q.bookValue);
			m.put("priceToBook", DataSet.round(q.price / q.bookValue, 4));
		}
		if (q.marketCap != null) {
			m.put("marketCap", q.marketCap.longValue());
		}
		// The price hint is a fixed 2 for every instrument, while Yahoo raises it for instruments
		// quoted to more decimals, such as currency pairs.
		m.put("priceHint", 2);
		m.put("firstTradeDateMilliseconds", q.bars.isEmpty() ? 0 : q.bars.get(0).epoch() * 1000);
		m.put("symbol", q.symbol);
		return m;
	}

	/** The formatted=true form: numbers become {raw, fmt} (volumes and sizes also longFmt), times and dates {raw, fmt}. */
	static Map<String, Object> formatted(Map<String, Object> plain, Quote q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : plain.entrySet()) {
			String k = e.getKey();
			Object v = e.getValue();
			if (!(v instanceof Number) || k.equals("gmtOffSetMilliseconds") || k.equals("priceHint") || k.equals("firstTradeDateMilliseconds")) {
				m.put(k, v);
				continue;
			}
			double d = ((Number) v).doubleValue();
			if (k.endsWith("Time")) {
				m.put(k, Json.obj("raw", (long) d, "fmt", ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond((long) d), ZoneId.of(q.timezone))
						.format(java.time.format.DateTimeFormatter.ofPattern("h:mma z", Locale.US))));
			} else if (k.endsWith("Date")) {
				m.put(k, Json.obj("raw", (long) d, "fmt", Fmt.date((long) d, ZoneId.of("UTC")).toString()));
			} else if (k.equals("trailingAnnualDividendYield")) {
				m.put(k, Fmt.rf(d, Fmt.pct(d)));
			} else if (k.contains("Percent") || k.equals("dividendYield")) {
				m.put(k, Fmt.rf(d, Fmt.f2(d) + "%"));
			} else if (k.contains("Volume") || k.equals("marketCap") || k.equals("sharesOutstanding")) {
				m.put(k, Fmt.rfLong(d));
			} else {
				m.put(k, Fmt.rf(d, Fmt.f2(d)));
			}
		}
		return m;
	}

	// ---------------------------------------------------------------- quoteSummary

	private static Http.Response quoteSummary(DataSet data, String symbol, Http.Request r) {
		Quote q = data.quote(symbol);
		if (q == null) {
			return Http.Response.json(404, Json.obj("quoteSummary", Json.obj("result", Json.NULL, "error",
					Json.obj("code", "Not Found", "description", "Quote not found for symbol: " + symbol))));
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		for (String module : symbolList(r.param("modules", "price"))) {
			switch (module) {
				case "price": res.put(module, priceModule(q)); break;
				case "summaryDetail": res.put(module, summaryDetail(q)); break;
				case "financialData": res.put(module, financialData(q)); break;
				case "calendarEvents": res.put(module, calendarEvents(data, q)); break;
				case "defaultKeyStatistics": res.put(module, keyStatistics(q)); break;
				case "quoteUnadjustedPerformanceOverview": res.put(module, performance(q)); break;
				default: break;
			}
		}
		return Http.Response.json(Json.obj("quoteSummary", Json.obj("result", Json.arr(res), "error", Json.NULL)));
	}

	private static Map<String, Object> priceModule(Quote q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("maxAge", 1);
		m.put("regularMarketChangePercent", Fmt.rf(DataSet.round(q.changePercent() / 100, 6), Fmt.f2(q.changePercent()) + "%"));
		m.put("regularMarketChange", Fmt.rf(DataSet.round(q.change(), 4), Fmt.f2(q.change())));
		m.put("regularMarketTime", q.time);
		m.put("priceHint", Fmt.rf(2, "2"));
		m.put("regularMarketPrice", Fmt.rf(q.price, Fmt.f2(q.price)));
		m.put("regularMarketDayHigh", Fmt.rf(q.high, Fmt.f2(q.high)));
		m.put("regularMarketDayLow", Fmt.rf(q.low, Fmt.f2(q.low)));
		m.put("regularMarketVolume", Fmt.rfLong(q.volume));
		m.put("averageDailyVolume10Day", Fmt.rfLong(q.avgVolume10d));
		m.put("averageDailyVolume3Month", Fmt.rfLong(q.avgVolume3m));
		m.put("regularMarketPreviousClose", Fmt.rf(q.prevClose, Fmt.f2(q.prevClose)));
		m.put("regularMarketSource", "DELAYED");
		m.put("regularMarketOpen", Fmt.rf(q.open, Fmt.f2(q.open)));
		m.put("exchange", q.exchange);
		m.put("exchangeName", q.fullExchangeName);
		m.put("exchangeDataDelayedBy", 0);
		m.put("marketState", "CLOSED");
		m.put("quoteType", q.quoteType);
		m.put("symbol", q.symbol);
		m.put("shortName", q.shortName);
		m.put("longName", q.longName);
		m.put("currency", q.currency);
		m.put("quoteSourceName", "Delayed Quote");
		m.put("currencySymbol", "USD".equals(q.currency) ? "$" : q.currency);
		if (q.marketCap != null) {
			m.put("marketCap", Fmt.rfLong(q.marketCap));
		}
		return m;
	}

	private static Map<String, Object> summaryDetail(Quote q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("maxAge", 1);
		m.put("priceHint", Fmt.rf(2, "2"));
		m.put("previousClose", Fmt.rf(q.prevClose, Fmt.f2(q.prevClose)));
		m.put("open", Fmt.rf(q.open, Fmt.f2(q.open)));
		m.put("dayLow", Fmt.rf(q.low, Fmt.f2(q.low)));
		m.put("dayHigh", Fmt.rf(q.high, Fmt.f2(q.high)));
		m.put("regularMarketPreviousClose", Fmt.rf(q.prevClose, Fmt.f2(q.prevClose)));
		m.put("regularMarketOpen", Fmt.rf(q.open, Fmt.f2(q.open)));
		m.put("regularMarketDayLow", Fmt.rf(q.low, Fmt.f2(q.low)));
		m.put("regularMarketDayHigh", Fmt.rf(q.high, Fmt.f2(q.high)));
		boolean fund = "ETF".equals(q.quoteType) || "MUTUALFUND".equals(q.quoteType);
		if (q.exDividendDate != null) {
			if (fund) {
				m.put("yield", Fmt.rf(q.trailingDivYield, Fmt.pct(q.trailingDivYield)));
			} else {
				m.put("dividendRate", Fmt.rf(q.forwardDivRate, Fmt.f2(q.forwardDivRate)));
				m.put("dividendYield", Fmt.rf(q.forwardDivYield, Fmt.pct(q.forwardDivYield)));
				m.put("exDividendDate", Fmt.rfDate(q.exDividendDate));
			}
			m.put("trailingAnnualDividendRate", Fmt.rf(q.trailingDivRate, Fmt.f2(q.trailingDivRate)));
			m.put("trailingAnnualDividendYield", Fmt.rf(q.trailingDivYield, Fmt.pct(q.trailingDivYield)));
			if (q.epsTrailing != null && q.epsTrailing > 0) {
				double payout = q.trailingDivRate / q.epsTrailing;
				m.put("payoutRatio", Fmt.rf(DataSet.round(payout, 4), Fmt.pct(payout)));
			}
		}
		if (q.beta != null) {
			m.put("beta", Fmt.rf(q.beta, Fmt.f2(q.beta)));
		}
		if (q.pe != null) {
			m.put("trailingPE", Fmt.rf(q.pe, Fmt.f2(q.pe)));
		}
		if (q.forwardPe != null) {
			m.put("forwardPE", Fmt.rf(q.forwardPe, Fmt.f2(q.forwardPe)));
		}
		m.put("volume", Fmt.rfLong(q.volume));
		m.put("regularMarketVolume", Fmt.rfLong(q.volume));
		m.put("averageVolume", Fmt.rfLong(q.avgVolume3m));
		m.put("averageVolume10days", Fmt.rfLong(q.avgVolume10d));
		m.put("averageDailyVolume10Day", Fmt.rfLong(q.avgVolume10d));
		if (q.marketCap != null) {
			m.put("marketCap", Fmt.rfLong(q.marketCap));
		}
		m.put("fiftyTwoWeekLow", Fmt.rf(q.week52Low, Fmt.f2(q.week52Low)));
		m.put("fiftyTwoWeekHigh", Fmt.rf(q.week52High, Fmt.f2(q.week52High)));
		m.put("fiftyDayAverage", Fmt.rf(q.avg50, Fmt.f2(q.avg50)));
		m.put("twoHundredDayAverage", Fmt.rf(q.avg200, Fmt.f2(q.avg200)));
		if (q.totalAssets != null) {
			m.put("totalAssets", Fmt.rfLong(q.totalAssets));
		}
		m.put("currency", q.currency);
		return m;
	}

	private static Map<String, Object> financialData(Quote q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("maxAge", 86400);
		m.put("currentPrice", Fmt.rf(q.price, Fmt.f2(q.price)));
		if (q.targetMean != null) {
			m.put("targetMeanPrice", Fmt.rf(q.targetMean, Fmt.f2(q.targetMean)));
		}
		if (q.recommendation != null) {
			m.put("recommendationMean", Fmt.rf(q.recommendation, Fmt.f2(q.recommendation)));
			m.put("recommendationKey", recommendationKey(q.recommendation));
		}
		m.put("financialCurrency", q.currency);
		return m;
	}

	static String recommendationKey(double mean) {
		if (mean < 1.5) {
			return "strong_buy";
		}
		if (mean < 2.5) {
			return "buy";
		}
		if (mean < 3.5) {
			return "hold";
		}
		return mean < 4.5 ? "underperform" : "sell";
	}

	private static Map<String, Object> calendarEvents(DataSet data, Quote q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("maxAge", 1);
		List<Object> dates = new ArrayList<Object>();
		for (Map<String, String> e : data.earnings) {
			if (e.get("symbol").equalsIgnoreCase(q.symbol) && LocalDate.parse(e.get("date")).isAfter(data.lastDay)) {
				dates.add(Fmt.rfDate(LocalDate.parse(e.get("date"))));
				break;
			}
		}
		m.put("earnings", Json.obj("earningsDate", dates));
		if (q.exDividendDate != null) {
			m.put("exDividendDate", Fmt.rfDate(q.exDividendDate));
			if (q.dividendPayDate != null) {
				m.put("dividendDate", Fmt.rfDate(q.dividendPayDate));
			}
		}
		return m;
	}

	private static Map<String, Object> keyStatistics(Quote q) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("maxAge", 1);
		if (q.forwardPe != null) {
			m.put("forwardPE", Fmt.rf(q.forwardPe, Fmt.f2(q.forwardPe)));
		}
		if (q.shares != null) {
			m.put("sharesOutstanding", Fmt.rfLong(q.shares));
		}
		if (q.floatShares != null) {
			m.put("floatShares", Fmt.rfLong(q.floatShares));
		}
		if (q.bookValue != null) {
			m.put("bookValue", Fmt.rf(q.bookValue, Fmt.f2(q.bookValue)));
			m.put("priceToBook", Fmt.rf(DataSet.round(q.price / q.bookValue, 4), Fmt.f2(q.price / q.bookValue)));
		}
		if (q.beta != null) {
			m.put("beta", Fmt.rf(q.beta, Fmt.f2(q.beta)));
		}
		if (q.epsTrailing != null) {
			m.put("trailingEps", Fmt.rf(q.epsTrailing, Fmt.f2(q.epsTrailing)));
		}
		if (q.epsForward != null) {
			m.put("forwardEps", Fmt.rf(q.epsForward, Fmt.f2(q.epsForward)));
		}
		if (q.expenseRatio != null) {
			m.put("annualReportExpenseRatio", Fmt.rf(q.expenseRatio / 100, Fmt.f2(q.expenseRatio) + "%"));
		}
		double yearAgo = closeOnOrBefore(q.bars, q.bars.isEmpty() ? null : q.bars.get(q.bars.size() - 1).date.minusYears(1));
		if (yearAgo > 0) {
			double ch = q.price / yearAgo - 1;
			m.put("52WeekChange", Fmt.rf(DataSet.round(ch, 6), Fmt.pct(ch)));
		}
		return m;
	}

	/** Price returns over the spans the bars cover, counted back from the last bar (no dividends). */
	private static Map<String, Object> performance(Quote q) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		if (!q.bars.isEmpty()) {
			LocalDate last = q.bars.get(q.bars.size() - 1).date;
			LocalDate first = q.bars.get(0).date;
			Object[][] spans = { { "fiveDaysReturn", last.minusDays(7) }, { "oneMonthReturn", last.minusMonths(1) },
					{ "threeMonthReturn", last.minusMonths(3) }, { "sixMonthReturn", last.minusMonths(6) },
					{ "ytdReturnPct", last.withDayOfYear(1).minusDays(1) }, { "oneYearTotalReturn", last.minusYears(1) },
					{ "twoYearTotalReturn", last.minusYears(2) }, { "threeYearTotalReturn", last.minusYears(3) },
					{ "fiveYearTotalReturn", last.minusYears(5) }, { "tenYearTotalReturn", last.minusYears(10) } };
			p.put("asOfDate", Fmt.rfDate(last));
			for (Object[] span : spans) {
				LocalDate from = (LocalDate) span[1];
				double base = closeOnOrBefore(q.bars, from);
				if (!from.isBefore(first) && base > 0) {
					double ret = q.price / base - 1;
					p.put((String) span[0], Fmt.rf(DataSet.round(ret, 6), Fmt.pct(ret)));
				}
			}
		}
		return Json.obj("maxAge", 1, "performanceOverview", p);
	}

	static double closeOnOrBefore(List<Bar> bars, LocalDate d) {
		double v = 0;
		if (d == null) {
			return 0;
		}
		for (Bar b : bars) {
			if (b.date.isAfter(d)) {
				break;
			}
			v = b.close;
		}
		return v;
	}

	// ---------------------------------------------------------------- chart

	static Http.Response chart(DataSet data, String symbol, Http.Request r) {
		List<Bar> all = data.bars(symbol);
		Quote q = data.quote(symbol);
		if (all.isEmpty() || q == null) {
			return Http.Response.json(404, Json.obj("chart", Json.obj("result", Json.NULL, "error",
					Json.obj("code", "Not Found", "description", "No data found, symbol may be delisted"))));
		}
		String interval = r.param("interval", "1d");
		// Only daily and longer intervals are served; Yahoo's chart API also answers minute and
		// hour intervals such as 1m, 5m or 1h, which this stub rejects with status 422.
		if (!interval.matches("1d|5d|1wk|1mo|3mo")) {
			return Http.Response.json(422, Json.obj("chart", Json.obj("result", Json.NULL, "error",
					Json.obj("code", "Unprocessable Entity", "description", "Only daily and longer intervals are in the data: " + interval))));
		}
		String range = r.param("range");
		List<Bar> daily = DataSet.select(all, r.param("period1"), r.param("period2"), range);
		List<Bar> bars = DataSet.aggregate(daily, interval);
		List<Object> ts = new ArrayList<Object>();
		List<Object> open = new ArrayList<Object>(), high = new ArrayList<Object>(), low = new ArrayList<Object>(),
				close = new ArrayList<Object>(), volume = new ArrayList<Object>(), adj = new ArrayList<Object>();
		for (Bar b : bars) {
			ts.add(b.epoch());
			open.add(b.open);
			high.add(b.high);
			low.add(b.low);
			close.add(b.close);
			volume.add(b.volume);
			adj.add(b.adjClose);
		}
		double chartPrev = previousClose(all, daily);
		Map<String, Object> meta = new LinkedHashMap<String, Object>();
		meta.put("currency", q.currency);
		meta.put("symbol", q.symbol);
		meta.put("exchangeName", q.exchange);
		meta.put("fullExchangeName", q.fullExchangeName);
		meta.put("instrumentType", q.quoteType);
		meta.put("firstTradeDate", all.get(0).epoch());
		meta.put("regularMarketTime", q.time);
		meta.put("gmtoffset", q.gmtOffsetMillis() / 1000);
		meta.put("timezone", q.tzShort());
		meta.put("exchangeTimezoneName", q.timezone);
		meta.put("regularMarketPrice", q.price);
		meta.put("fiftyTwoWeekHigh", q.week52High);
		meta.put("fiftyTwoWeekLow", q.week52Low);
		meta.put("regularMarketDayHigh", q.high);
		meta.put("regularMarketDayLow", q.low);
		meta.put("regularMarketVolume", q.volume);
		meta.put("longName", q.longName);
		meta.put("shortName", q.shortName);
		meta.put("chartPreviousClose", chartPrev);
		meta.put("previousClose", q.prevClose);
		meta.put("priceHint", 2);
		meta.put("dataGranularity", interval);
		meta.put("range", range == null ? "" : range);
		meta.put("validRanges", Json.arr("1d", "5d", "1mo", "3mo", "6mo", "1y", "2y", "5y", "10y", "ytd", "max"));
		Map<String, Object> indicators = new LinkedHashMap<String, Object>();
		indicators.put("quote", Json.arr(Json.obj("open", open, "high", high, "low", low, "close", close, "volume", volume)));
		indicators.put("adjclose", Json.arr(Json.obj("adjclose", adj)));
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("meta", meta);
		result.put("timestamp", ts);
		String events = r.param("events", "");
		// Only dividend events are produced, so a request for split events gets no splits section,
		// unlike Yahoo's chart API, which also returns splits when events asks for them.
		if (events.contains("div") && !daily.isEmpty()) {
			Map<String, Object> divs = new LinkedHashMap<String, Object>();
			for (Dividend d : data.dividends(symbol, daily.get(0).date, daily.get(daily.size() - 1).date)) {
				long t = ZonedDateTime.of(d.exDate, LocalTime.of(9, 30), DataSet.NEW_YORK).toEpochSecond();
				divs.put(Long.toString(t), Json.obj("amount", d.amount, "date", t));
			}
			result.put("events", Json.obj("dividends", divs));
		}
		result.put("indicators", indicators);
		List<String> comparisons = symbolList(r.param("comparisons"));
		if (!comparisons.isEmpty()) {
			List<Object> comp = new ArrayList<Object>();
			for (String c : comparisons) {
				List<Bar> cAll = data.bars(c);
				if (cAll.isEmpty()) {
					continue;
				}
				Map<LocalDate, Bar> byDate = new LinkedHashMap<LocalDate, Bar>();
				for (Bar b : DataSet.aggregate(DataSet.select(cAll, r.param("period1"), r.param("period2"), range), interval)) {
					byDate.put(b.date, b);
				}
				List<Object> co = new ArrayList<Object>(), ch = new ArrayList<Object>(), cl = new ArrayList<Object>(),
						cc = new ArrayList<Object>();
				for (Bar b : bars) {
					Bar x = byDate.get(b.date);
					co.add(x == null ? Json.NULL : x.open);
					ch.add(x == null ? Json.NULL : x.high);
					cl.add(x == null ? Json.NULL : x.low);
					cc.add(x == null ? Json.NULL : x.close);
				}
				Quote cq = data.quote(c);
				comp.add(Json.obj("symbol", cq != null ? cq.symbol : c.toUpperCase(Locale.ROOT), "high", ch, "low", cl,
						"chartPreviousClose", previousClose(cAll, new ArrayList<Bar>(byDate.values())), "close", cc, "open", co));
			}
			result.put("comparisons", comp);
		}
		return Http.Response.json(Json.obj("chart", Json.obj("result", Json.arr(result), "error", Json.NULL)));
	}

	private static double previousClose(List<Bar> all, List<Bar> shown) {
		if (shown.isEmpty()) {
			return all.isEmpty() ? 0 : all.get(all.size() - 1).close;
		}
		int i = all.indexOf(shown.get(0));
		if (i < 0) {
			for (i = 0; i < all.size() && all.get(i).date.isBefore(shown.get(0).date); i++) {
				// find the first shown day
			}
		}
		return i > 0 ? all.get(i - 1).close : shown.get(0).open;
	}

	// ---------------------------------------------------------------- options

	private static Http.Response options(DataSet data, String symbol, Http.Request r) {
		Quote q = data.quote(symbol);
		if (q == null) {
			return Http.Response.json(Json.obj("optionChain", Json.obj("result", Json.arr(), "error", Json.NULL)));
		}
		OptionPricer pricer = new OptionPricer(data, q);
		List<LocalDate> expirations = pricer.expirations();
		List<Object> expEpochs = new ArrayList<Object>();
		for (LocalDate d : expirations) {
			expEpochs.add(OptionPricer.epoch(d));
		}
		LocalDate chosen = null;
		String date = r.param("date");
		if (date != null && !date.isEmpty()) {
			LocalDate wanted = Fmt.date((long) DataSet.num(date), ZoneId.of("UTC"));
			for (LocalDate d : expirations) {
				if (d.equals(wanted)) {
					chosen = d;
				}
			}
		} else if (!expirations.isEmpty()) {
			chosen = expirations.get(0);
		}
		List<Object> optionList = new ArrayList<Object>();
		if (chosen != null) {
			optionList.add(Json.obj("expirationDate", OptionPricer.epoch(chosen), "hasMiniOptions", false,
					"calls", pricer.contracts(chosen, true), "puts", pricer.contracts(chosen, false)));
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("underlyingSymbol", q.symbol);
		res.put("expirationDates", expEpochs);
		res.put("strikes", pricer.strikes(chosen));
		res.put("hasMiniOptions", false);
		res.put("quote", quoteJson(q));
		res.put("options", optionList);
		return Http.Response.json(Json.obj("optionChain", Json.obj("result", Json.arr(res), "error", Json.NULL)));
	}

	// ---------------------------------------------------------------- search

	private static Http.Response search(DataSet data, Http.Request r) {
		String query = r.param("q", "").trim();
		List<Map<String, Object>> hits = searchQuotes(data, query);
		int limit = (int) DataSet.num(r.param("quotesCount", "10"));
		List<Object> quotes = new ArrayList<Object>(hits.subList(0, Math.min(hits.size(), limit <= 0 ? 10 : limit)));
		List<Object> news = new ArrayList<Object>();
		for (Map<String, String> n : NewsFeeds.match(data, NewsFeeds.queryTerms(query), 8, false)) {
			news.add(Json.obj("uuid", n.get("id"), "title", n.get("title"), "publisher", n.get("source"),
					"link", NewsFeeds.link(n), "providerPublishTime", NewsFeeds.published(n), "type", "STORY",
					"relatedTickers", symbolList(n.get("symbols").replace(' ', ','))));
		}
		// The explains, nav, lists and researchReports arrays are always empty and totalTime is a
		// fixed 12 here, whereas Yahoo fills these from its own search and timing.
		return Http.Response.json(Json.obj("explains", Json.arr(), "count", quotes.size() + news.size(), "quotes", quotes,
				"news", news, "nav", Json.arr(), "lists", Json.arr(), "researchReports", Json.arr(), "totalTime", 12));
	}

	/** search.csv and quotes.csv entries whose symbol starts with the query or whose name holds all its words. */
	static List<Map<String, Object>> searchQuotes(DataSet data, String query) {
		String ql = query.toLowerCase(Locale.ROOT).replace('+', ' ').trim();
		List<Map<String, String>> entries = new ArrayList<Map<String, String>>(data.search);
		for (Map<String, String> row : data.instruments.values()) {
			Map<String, String> e = new LinkedHashMap<String, String>();
			e.put("symbol", row.get("symbol"));
			e.put("shortname", row.get("shortName"));
			e.put("longname", row.get("longName"));
			e.put("exchange", row.get("exchange"));
			e.put("exchDisp", row.get("fullExchangeName"));
			e.put("quoteType", row.get("quoteType"));
			entries.add(e);
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<String> seen = new ArrayList<String>();
		if (ql.isEmpty()) {
			return out;
		}
		for (Map<String, String> e : entries) {
			String sym = e.get("symbol");
			if (seen.contains(sym.toUpperCase(Locale.ROOT))) {
				continue;
			}
			String s = sym.toLowerCase(Locale.ROOT);
			String name = (e.getOrDefault("shortname", "") + " " + e.getOrDefault("longname", "")).toLowerCase(Locale.ROOT);
			double score = 0;
			if (s.equals(ql)) {
				score = 100000;
			} else if (s.startsWith(ql)) {
				score = 50000 - s.length();
			} else {
				boolean all = true;
				for (String w : ql.split("\\s+")) {
					if (!name.contains(w)) {
						all = false;
					}
				}
				if (all) {
					score = 20000 - name.indexOf(ql.split("\\s+")[0]);
				}
			}
			if (score <= 0) {
				continue;
			}
			seen.add(sym.toUpperCase(Locale.ROOT));
			String type = e.getOrDefault("quoteType", "EQUITY");
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("exchange", e.get("exchange"));
			m.put("shortname", e.get("shortname"));
			m.put("quoteType", type);
			m.put("symbol", sym);
			m.put("index", "quotes");
			m.put("score", score);
			m.put("typeDisp", typeDisp(type));
			m.put("longname", e.getOrDefault("longname", e.get("shortname")));
			m.put("exchDisp", e.get("exchDisp"));
			m.put("isYahooFinance", true);
			out.add(m);
		}
		out.sort(Comparator.comparingDouble((Map<String, Object> m) -> -((Double) m.get("score"))));
		return out;
	}

	static String typeDisp(String quoteType) {
		switch (quoteType) {
			case "EQUITY": return "Equity";
			case "MUTUALFUND": return "Fund";
			case "INDEX": return "Index";
			case "CURRENCY": return "Currency";
			case "CRYPTOCURRENCY": return "Cryptocurrency";
			case "FUTURE": return "Futures";
			default: return quoteType;
		}
	}

	// ---------------------------------------------------------------- predefined screeners

	private static Http.Response screener(DataSet data, Http.Request r) {
		String id = r.param("scrIds", "").toLowerCase(Locale.ROOT);
		int count = (int) DataSet.num(r.param("count", "25"));
		int start = (int) DataSet.num(r.param("start", "0"));
		List<Quote> picked = new ArrayList<Quote>();
		String title = id.replace('_', ' ');
		for (Quote q : data.allQuotes()) {
			if (Screens.matches(id, q)) {
				picked.add(q);
			}
		}
		picked.sort(Screens.order(id));
		List<Object> quotes = new ArrayList<Object>();
		for (int i = start; i < picked.size() && quotes.size() < count; i++) {
			Quote q = picked.get(i);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("symbol", q.symbol);
			m.put("shortName", q.shortName);
			m.put("regularMarketPrice", Fmt.rf(q.price, Fmt.f2(q.price)));
			m.put("regularMarketChange", Fmt.rf(DataSet.round(q.change(), 4), Fmt.f2(q.change())));
			m.put("regularMarketChangePercent", Fmt.rf(DataSet.round(q.changePercent(), 4), Fmt.f2(q.changePercent()) + "%"));
			m.put("regularMarketVolume", Fmt.rfLong(q.volume));
			m.put("averageDailyVolume3Month", Fmt.rfLong(q.avgVolume3m));
			m.put("regularMarketTime", Json.obj("raw", q.time, "fmt", ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(q.time),
					ZoneId.of(q.timezone)).format(java.time.format.DateTimeFormatter.ofPattern("h:mma z", Locale.US))));
			quotes.add(m);
		}
		Map<String, Object> result = Json.obj("id", id, "title", title, "description", Screens.description(id),
				"canonicalName", id.toUpperCase(Locale.ROOT), "start", start, "count", quotes.size(), "total", picked.size(), "quotes", quotes);
		return Http.Response.json(Json.obj("finance", Json.obj("result", Json.arr(result), "error", Json.NULL)));
	}
}
