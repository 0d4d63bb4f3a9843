/*
 * Stand-in for the app's outside servers (see StubServer). This file: the data set the answers are
 * computed from, read from the CSV files of one folder (stubs/data by default), and the figures
 * derived from it: a quote (price, change, day range, 52-week range, averages, market cap, P/E,
 * dividend rate and yield) is worked out from an instrument's row in quotes.csv, its daily bars in
 * prices.csv and its dividends in dividends.csv; adjusted closes from the dividends; currency pairs
 * from fx.csv; crypto quotes from crypto.csv; a futures contract code (ESZ26.CME) from the bars of
 * its root (ES=F), whatever the month; an option contract (IBM261218P00305000) by OptionPricer.
 * Every date of the files moves forward by whole weeks as it is read, so that the last bar falls
 * within the seven days before the day the server starts (moveDates); "now" for relative ranges is
 * the last day of the data.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DataSet {

	static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

	/** One trading day. */
	static final class Bar {
		final LocalDate date;
		final double open, high, low, close;
		final long volume;
		double adjClose;

		Bar(LocalDate date, double open, double high, double low, double close, long volume) {
			this.date = date;
			this.open = open;
			this.high = high;
			this.low = low;
			this.close = close;
			this.volume = volume;
			this.adjClose = close;
		}

		/** The bar's timestamp as the chart API gives it: the session open, 09:30 New York time. */
		long epoch() {
			return ZonedDateTime.of(date, LocalTime.of(9, 30), NEW_YORK).toEpochSecond();
		}
	}

	static final class Dividend {
		final LocalDate exDate, payDate;
		final double amount;

		Dividend(LocalDate exDate, LocalDate payDate, double amount) {
			this.exDate = exDate;
			this.payDate = payDate;
			this.amount = amount;
		}
	}

	/** A quote worked out from the data; optional figures are null when the data has none. */
	static final class Quote {
		String symbol, longName, shortName, exchange, fullExchangeName, quoteType, currency, timezone;
		String sector = "", industry = "", country = "", indexes = "";
		double price, prevClose, open, high, low;
		long volume, avgVolume3m, avgVolume10d, time;
		double week52High, week52Low, avg50, avg200;
		Double marketCap, shares, floatShares, epsTrailing, epsForward, pe, forwardPe, beta, targetMean, recommendation,
				bookValue, expenseRatio, totalAssets;
		double trailingDivRate, trailingDivYield, forwardDivRate, forwardDivYield;
		LocalDate exDividendDate, dividendPayDate;
		List<Bar> bars = new ArrayList<Bar>();

		double change() {
			return price - prevClose;
		}

		/** Percent, e.g. 1.23 for +1.23 %. */
		double changePercent() {
			return prevClose == 0 ? 0 : (price - prevClose) * 100 / prevClose;
		}

		String tzShort() {
			TimeZone tz = TimeZone.getTimeZone(timezone);
			boolean dst = tz.inDaylightTime(new java.util.Date(time * 1000));
			return tz.getDisplayName(dst, TimeZone.SHORT, Locale.US);
		}

		long gmtOffsetMillis() {
			return TimeZone.getTimeZone(timezone).getOffset(time * 1000);
		}

		String typeDisp() {
			switch (quoteType) {
				case "EQUITY": return "Equity";
				case "ETF": return "ETF";
				case "MUTUALFUND": return "Fund";
				case "INDEX": return "Index";
				case "CURRENCY": return "Currency";
				case "CRYPTOCURRENCY": return "Cryptocurrency";
				default: return quoteType;
			}
		}
	}

	final File dir;
	final Map<String, Map<String, String>> instruments = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, List<Bar>> bars = new HashMap<String, List<Bar>>();
	final Map<String, List<Dividend>> dividends = new HashMap<String, List<Dividend>>();
	final List<Map<String, String>> search, news, messages, earnings, insider, crypto, options, feeds;
	final List<Map<String, String>> fredSeries, fredObservations, fredReleases, fredReleaseDates, fredSources, fredCategories;
	final List<LocalDate> fxDates = new ArrayList<LocalDate>();
	final Map<String, double[]> fxUnitsPerUsd = new LinkedHashMap<String, double[]>();
	/** The last day of the price data: "today" for ranges such as 5d or 1y. */
	LocalDate lastDay = LocalDate.now(NEW_YORK);

	/** Days (whole weeks) every date of the files moves forward by as they are read: see moveDates. */
	long shiftDays;

	DataSet(File dir) throws IOException {
		this.dir = dir;
		LocalDate lastOfFiles = null;
		for (Map<String, String> row : readCsv("prices.csv")) {
			LocalDate d = LocalDate.parse(row.get("date"));
			lastOfFiles = lastOfFiles == null || d.isAfter(lastOfFiles) ? d : lastOfFiles;
		}
		if (lastOfFiles != null) {
			// the last bar falls within the seven days before today
			shiftDays = 7 * Math.floorDiv(ChronoUnit.DAYS.between(lastOfFiles, LocalDate.now(NEW_YORK)) - 1, 7);
		}
		for (Map<String, String> row : readCsv("quotes.csv")) {
			instruments.put(row.get("symbol").toUpperCase(Locale.ROOT), row);
		}
		LocalDate last = null;
		for (Map<String, String> row : readCsv("prices.csv")) {
			Bar b = new Bar(LocalDate.parse(row.get("date")), num(row.get("open")), num(row.get("high")), num(row.get("low")),
					num(row.get("close")), (long) num(row.get("volume")));
			bars.computeIfAbsent(row.get("symbol").toUpperCase(Locale.ROOT), k -> new ArrayList<Bar>()).add(b);
			if (last == null || b.date.isAfter(last)) {
				last = b.date;
			}
		}
		if (last != null) {
			lastDay = last;
		}
		for (Map<String, String> row : readCsv("dividends.csv")) {
			String pay = row.get("payDate");
			dividends.computeIfAbsent(row.get("symbol").toUpperCase(Locale.ROOT), k -> new ArrayList<Dividend>())
					.add(new Dividend(LocalDate.parse(row.get("exDate")), pay == null || pay.isEmpty() ? null : LocalDate.parse(pay),
							num(row.get("amount"))));
		}
		for (List<Bar> list : bars.values()) {
			list.sort((a, b) -> a.date.compareTo(b.date));
		}
		for (List<Dividend> list : dividends.values()) {
			list.sort((a, b) -> a.exDate.compareTo(b.exDate));
		}
		for (Map.Entry<String, List<Bar>> e : bars.entrySet()) {
			adjust(e.getValue(), dividends.getOrDefault(e.getKey(), Collections.<Dividend>emptyList()));
		}
		search = readCsv("search.csv");
		news = readCsv("news.csv");
		messages = readCsv("messages.csv");
		earnings = readCsv("earnings.csv");
		insider = readCsv("insider.csv");
		crypto = readCsv("crypto.csv");
		options = readCsv("options.csv");
		feeds = readCsv("feeds.csv");
		fredSeries = readCsv("fred_series.csv");
		fredObservations = readCsv("fred_observations.csv");
		fredReleases = readCsv("fred_releases.csv");
		fredReleaseDates = readCsv("fred_release_dates.csv");
		fredSources = readCsv("fred_sources.csv");
		fredCategories = readCsv("fred_categories.csv");
		List<Map<String, String>> fx = readCsv("fx.csv");
		for (Map<String, String> row : fx) {
			fxDates.add(LocalDate.parse(row.get("date")));
		}
		if (!fx.isEmpty()) {
			for (String currency : fx.get(0).keySet()) {
				if ("date".equals(currency)) {
					continue;
				}
				double[] v = new double[fx.size()];
				for (int i = 0; i < fx.size(); i++) {
					v[i] = num(fx.get(i).get(currency));
				}
				fxUnitsPerUsd.put(currency.toUpperCase(Locale.ROOT), v);
			}
		}
	}

	/** Adjusted close: each close times the product of (1 - dividend / close before its ex-date) over later dividends. */
	private static void adjust(List<Bar> list, List<Dividend> divs) {
		double factor = 1;
		for (int i = list.size() - 1; i >= 0; i--) {
			Bar b = list.get(i);
			// the dividends going ex on the next trading day lower this close and every earlier one
			LocalDate next = i + 1 < list.size() ? list.get(i + 1).date : null;
			for (int k = 0; next != null && k < divs.size(); k++) {
				Dividend dv = divs.get(k);
				if (dv.exDate.isAfter(b.date) && !dv.exDate.isAfter(next) && b.close > 0) {
					factor *= 1 - dv.amount / b.close;
				}
			}
			b.adjClose = round(b.close * factor, 4);
		}
	}

	List<Map<String, String>> readCsv(String name) throws IOException {
		File f = new File(dir, name);
		if (!f.isFile()) {
			return new ArrayList<Map<String, String>>();
		}
		List<Map<String, String>> rows = parseCsv(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		for (Map<String, String> row : rows) {
			moveDates(row);
		}
		return rows;
	}

	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(?=$|[T ])");

	/**
	 * Moves every date of a row forward by shiftDays, keeping its weekday: a field that starts with a
	 * yyyy-MM-dd date (a time may follow it), and the epoch seconds of a lastUpdate column.
	 */
	private void moveDates(Map<String, String> row) {
		for (Map.Entry<String, String> e : row.entrySet()) {
			String v = e.getValue();
			Matcher m = DATE.matcher(v);
			if (m.lookingAt()) {
				e.setValue(LocalDate.parse(m.group()).plusDays(shiftDays) + v.substring(m.end()));
			} else if (e.getKey().equals("lastUpdate") && !v.isEmpty()) {
				e.setValue(String.valueOf((long) num(v) + shiftDays * 86400));
			}
		}
	}

	/**
	 * Rows keyed by the header's column names; double quotes may enclose a field with commas or "" in
	 * it. Lines whose first field starts with '#' (before or after the header) are comments.
	 */
	static List<Map<String, String>> parseCsv(String text) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<List<String>> records = new ArrayList<List<String>>();
		List<String> rec = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (quoted) {
				if (c == '"') {
					if (i + 1 < text.length() && text.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				rec.add(field.toString());
				field.setLength(0);
			} else if (c == '\n' || c == '\r') {
				if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
					i++;
				}
				rec.add(field.toString());
				field.setLength(0);
				if (!(rec.size() == 1 && rec.get(0).isEmpty())) {
					records.add(rec);
				}
				rec = new ArrayList<String>();
			} else {
				field.append(c);
			}
		}
		if (field.length() > 0 || !rec.isEmpty()) {
			rec.add(field.toString());
			records.add(rec);
		}
		int first = 0;
		while (first < records.size() && records.get(first).size() > 0 && records.get(first).get(0).startsWith("#")) {
			first++;
		}
		if (first >= records.size()) {
			return rows;
		}
		List<String> header = records.get(first);
		for (int r = first + 1; r < records.size(); r++) {
			List<String> values = records.get(r);
			if (values.size() > 0 && values.get(0).startsWith("#")) {
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int c = 0; c < header.size(); c++) {
				row.put(header.get(c).trim(), c < values.size() ? values.get(c).trim() : "");
			}
			rows.add(row);
		}
		return rows;
	}

	static double num(String s) {
		if (s == null || s.isEmpty()) {
			return 0;
		}
		try {
			return Double.parseDouble(s.replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Double numOrNull(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double round(double v, int places) {
		double f = Math.pow(10, places);
		return Math.round(v * f) / f;
	}

	/** The symbol as the data spells it: upper case, "%5E" and " " already decoded by the caller. */
	static String norm(String symbol) {
		return symbol == null ? "" : symbol.trim().toUpperCase(Locale.ROOT);
	}

	// ---------------------------------------------------------------- quotes

	/**
	 * The quote of a listed instrument, a futures contract of a root the data holds ("ESZ26.CME"), an
	 * option contract of options.csv ("IBM261218P00305000"), a currency pair ("EURUSD=X", "EUR=X") or
	 * a coin ("BTC-USD"); null if unknown.
	 */
	Quote quote(String symbol) {
		String s = norm(symbol);
		String root = futuresRoot(s);
		Map<String, String> row = instruments.get(root != null ? root : s);
		List<Bar> list = bars(s);
		if (list.isEmpty()) {
			return row != null ? null : OptionPricer.CONTRACT.matcher(s).matches() ? OptionPricer.contractQuote(this, s) : cryptoQuote(s);
		}
		Quote q = new Quote();
		q.symbol = row != null && root == null ? row.get("symbol") : s;
		q.bars = list;
		Bar last = list.get(list.size() - 1);
		Bar prev = list.size() > 1 ? list.get(list.size() - 2) : last;
		q.price = last.close;
		q.prevClose = prev.close;
		q.open = last.open;
		q.high = last.high;
		q.low = last.low;
		q.volume = last.volume;
		// the close at 16:00 where the instrument trades (New York for pairs and coins)
		q.time = ZonedDateTime.of(last.date, LocalTime.of(16, 0), row != null ? ZoneId.of(row.getOrDefault("timezone", "America/New_York")) : NEW_YORK).toEpochSecond();
		q.avgVolume3m = averageVolume(list, 63);
		q.avgVolume10d = averageVolume(list, 10);
		q.avg50 = round(averageClose(list, 50), 4);
		q.avg200 = round(averageClose(list, 200), 4);
		LocalDate yearAgo = last.date.minusYears(1);
		q.week52High = 0;
		q.week52Low = Double.MAX_VALUE;
		for (Bar b : list) {
			if (b.date.isAfter(yearAgo)) {
				q.week52High = Math.max(q.week52High, b.high);
				q.week52Low = Math.min(q.week52Low, b.low);
			}
		}
		if (row != null) {
			q.longName = row.get("longName");
			q.shortName = row.getOrDefault("shortName", q.longName);
			q.exchange = row.get("exchange");
			q.fullExchangeName = row.get("fullExchangeName");
			q.quoteType = row.get("quoteType");
			q.currency = row.getOrDefault("currency", "USD");
			q.timezone = row.getOrDefault("timezone", "America/New_York");
			q.sector = row.getOrDefault("sector", "");
			q.industry = row.getOrDefault("industry", "");
			q.country = row.getOrDefault("country", "");
			q.indexes = row.getOrDefault("indexes", "");
			q.shares = numOrNull(row.get("sharesOutstanding"));
			q.floatShares = numOrNull(row.get("floatShares"));
			q.epsTrailing = numOrNull(row.get("epsTrailing"));
			q.epsForward = numOrNull(row.get("epsForward"));
			q.beta = numOrNull(row.get("beta"));
			q.targetMean = numOrNull(row.get("targetMeanPrice"));
			q.recommendation = numOrNull(row.get("recommendationMean"));
			q.bookValue = numOrNull(row.get("bookValue"));
			q.expenseRatio = numOrNull(row.get("expenseRatio"));
			q.totalAssets = numOrNull(row.get("totalAssets"));
			if (root != null) {
				q.shortName += " " + contractMonth(s);
				q.longName += " " + contractMonth(s);
			}
		} else {
			pairNames(q, s);
		}
		if (q.shares != null) {
			q.marketCap = Math.rint(q.shares * q.price);
		}
		if (q.epsTrailing != null && q.epsTrailing > 0) {
			q.pe = round(q.price / q.epsTrailing, 4);
		}
		if (q.epsForward != null && q.epsForward > 0) {
			q.forwardPe = round(q.price / q.epsForward, 4);
		}
		List<Dividend> divs = dividends.getOrDefault(s, Collections.<Dividend>emptyList());
		double trailing = 0;
		Dividend lastDiv = null;
		int inYear = 0;
		for (Dividend d : divs) {
			if (!d.exDate.isAfter(last.date)) {
				lastDiv = d;
				if (d.exDate.isAfter(yearAgo)) {
					trailing += d.amount;
					inYear++;
				}
			}
		}
		if (lastDiv != null && lastDiv.exDate.isAfter(last.date.minusMonths(13))) {
			q.trailingDivRate = round(trailing, 4);
			q.trailingDivYield = q.price == 0 ? 0 : round(trailing / q.price, 6);
			// the forward rate: the latest payment times the payments per year
			q.forwardDivRate = round(lastDiv.amount * Math.max(inYear, 1), 4);
			q.forwardDivYield = q.price == 0 ? 0 : round(q.forwardDivRate / q.price, 6);
			q.exDividendDate = lastDiv.exDate;
			q.dividendPayDate = lastDiv.payDate;
		}
		return q;
	}

	private void pairNames(Quote q, String s) {
		String base = s.replace("=X", "");
		String from = base.length() >= 6 ? base.substring(0, 3) : "USD";
		String to = base.length() >= 6 ? base.substring(3, 6) : base;
		q.longName = from + "/" + to;
		q.shortName = from + "/" + to;
		q.exchange = "CCY";
		q.fullExchangeName = "CCY";
		q.quoteType = "CURRENCY";
		q.currency = to;
		q.timezone = "Europe/London";
	}

	private Quote cryptoQuote(String s) {
		int dash = s.indexOf('-');
		if (dash < 0) {
			return null;
		}
		Map<String, String> c = cryptoRow(s.substring(0, dash));
		String fiat = s.substring(dash + 1);
		double perUsd = fiat.equals("USD") ? 1 : fxLatest(fiat);
		if (c == null || perUsd == 0) {
			return null;
		}
		Quote q = new Quote();
		q.symbol = s;
		q.longName = c.get("name") + " " + fiat;
		q.shortName = q.longName;
		q.exchange = "CCC";
		q.fullExchangeName = "CCC";
		q.quoteType = "CRYPTOCURRENCY";
		q.currency = fiat;
		q.timezone = "UTC";
		q.price = num(c.get("price")) * perUsd;
		q.prevClose = num(c.get("open24h")) * perUsd;
		q.open = q.prevClose;
		q.high = num(c.get("high24h")) * perUsd;
		q.low = num(c.get("low24h")) * perUsd;
		q.volume = (long) num(c.get("volume24h"));
		q.time = (long) num(c.get("lastUpdate"));
		q.week52High = q.high;
		q.week52Low = q.low;
		q.marketCap = num(c.get("supply")) * q.price;
		return q;
	}

	Map<String, String> cryptoRow(String coin) {
		for (Map<String, String> c : crypto) {
			if (c.get("symbol").equalsIgnoreCase(coin)) {
				return c;
			}
		}
		return null;
	}

	private static long averageVolume(List<Bar> list, int n) {
		long sum = 0;
		int count = 0;
		for (int i = list.size() - 1; i >= 0 && count < n; i--, count++) {
			sum += list.get(i).volume;
		}
		return count == 0 ? 0 : sum / count;
	}

	static double averageClose(List<Bar> list, int n) {
		double sum = 0;
		int count = 0;
		for (int i = list.size() - 1; i >= 0 && count < n; i--, count++) {
			sum += list.get(i).close;
		}
		return count == 0 ? 0 : sum / count;
	}

	// ---------------------------------------------------------------- bars

	/**
	 * Daily bars, oldest first: an instrument's prices, a futures contract's root's prices, or a
	 * currency pair worked out from fx.csv.
	 */
	List<Bar> bars(String symbol) {
		String s = norm(symbol);
		String root = futuresRoot(s);
		List<Bar> list = bars.get(root != null ? root : s);
		if (list != null) {
			return list;
		}
		if (s.endsWith("=X")) {
			String base = s.substring(0, s.length() - 2);
			String from = base.length() >= 6 ? base.substring(0, 3) : "USD";
			String to = base.length() >= 6 ? base.substring(3, 6) : base;
			double[] a = fxSeries(from), b = fxSeries(to);
			if (a == null || b == null) {
				return Collections.emptyList();
			}
			List<Bar> out = new ArrayList<Bar>();
			for (int i = 0; i < fxDates.size(); i++) {
				double rate = round(b[i] / a[i], 6);
				double prev = i > 0 ? round(b[i - 1] / a[i - 1], 6) : rate;
				out.add(new Bar(fxDates.get(i), prev, Math.max(prev, rate), Math.min(prev, rate), rate, 0));
			}
			return out;
		}
		return Collections.emptyList();
	}

	/** A futures contract code: root, month letter, one- or two-digit year, exchange (ESZ26.CME, RTYH27.CME, ESZ6). */
	static final Pattern FUTURES_CONTRACT = Pattern.compile("([A-Z]{1,3})([FGHJKMNQUVXZ])(\\d{1,2})(\\.[A-Z]{3})?");

	/** The root (ES=F) whose bars price a futures contract code, every month of it alike; null if not a contract of a root with bars. */
	String futuresRoot(String s) {
		Matcher m = FUTURES_CONTRACT.matcher(s);
		return m.matches() && bars.containsKey(m.group(1) + "=F") ? m.group(1) + "=F" : null;
	}

	/** The month and year a contract code names, e.g. "Dec 26" for ESZ26.CME and ESZ6. */
	String contractMonth(String s) {
		Matcher m = FUTURES_CONTRACT.matcher(s);
		m.matches();
		String year = m.group(3).length() == 1 ? lastDay.getYear() / 10 % 10 + m.group(3) : m.group(3);
		return java.time.Month.of("FGHJKMNQUVXZ".indexOf(m.group(2)) + 1).getDisplayName(TextStyle.SHORT, Locale.US) + " " + year;
	}

	/** Units of a currency per US dollar on each fx.csv date; USD is 1. */
	double[] fxSeries(String currency) {
		String c = norm(currency);
		if (c.equals("USD")) {
			double[] ones = new double[fxDates.size()];
			java.util.Arrays.fill(ones, 1.0);
			return ones;
		}
		return fxUnitsPerUsd.get(c);
	}

	double fxLatest(String currency) {
		double[] v = fxSeries(currency);
		return v == null || v.length == 0 ? 0 : v[v.length - 1];
	}

	/**
	 * The bars between two epoch-second bounds (compared as New York dates, both ends included),
	 * or for a range such as 1d, 5d, 1mo, 3mo, 6mo, 1y, 2y, 5y, 10y, ytd, max or Nd counted back
	 * from the last bar.
	 */
	static List<Bar> select(List<Bar> all, String period1, String period2, String range) {
		if (all.isEmpty()) {
			return all;
		}
		LocalDate end = all.get(all.size() - 1).date;
		LocalDate from = null, to = end;
		if (period1 != null && !period1.isEmpty()) {
			from = Instant.ofEpochSecond((long) num(period1)).atZone(NEW_YORK).toLocalDate();
			if (period2 != null && !period2.isEmpty()) {
				to = Instant.ofEpochSecond((long) num(period2)).atZone(NEW_YORK).toLocalDate();
			} else {
				to = LocalDate.MAX;
			}
		} else {
			String r = range == null || range.isEmpty() ? "1mo" : range.toLowerCase(Locale.ROOT);
			if (r.equals("max")) {
				return all;
			}
			if (r.equals("ytd")) {
				from = end.withDayOfYear(1);
			} else if (r.endsWith("mo")) {
				from = end.minusMonths((long) num(r.substring(0, r.length() - 2))).plusDays(1);
			} else if (r.endsWith("y")) {
				from = end.minusYears((long) num(r.substring(0, r.length() - 1))).plusDays(1);
			} else if (r.endsWith("wk")) {
				from = end.minusWeeks((long) num(r.substring(0, r.length() - 2))).plusDays(1);
			} else if (r.endsWith("d")) {
				int n = (int) num(r.substring(0, r.length() - 1));
				if (n <= 5) {
					// 1d and 5d count trading days
					return new ArrayList<Bar>(all.subList(Math.max(0, all.size() - Math.max(n, 1)), all.size()));
				}
				from = end.minusDays(n - 1);
			} else {
				from = end.minusMonths(1).plusDays(1);
			}
		}
		List<Bar> out = new ArrayList<Bar>();
		for (Bar b : all) {
			if (!b.date.isBefore(from) && !b.date.isAfter(to)) {
				out.add(b);
			}
		}
		return out;
	}

	/** Daily bars rolled up into weeks (1wk), months (1mo) or quarters (3mo); a bar keeps its first day's date. */
	static List<Bar> aggregate(List<Bar> daily, String interval) {
		String iv = interval == null ? "1d" : interval.toLowerCase(Locale.ROOT);
		if (!iv.equals("1wk") && !iv.equals("1mo") && !iv.equals("3mo") && !iv.equals("5d")) {
			return daily;
		}
		List<Bar> out = new ArrayList<Bar>();
		List<Bar> group = new ArrayList<Bar>();
		String key = null;
		for (Bar b : daily) {
			String k;
			if (iv.equals("1wk") || iv.equals("5d")) {
				k = b.date.get(IsoFields.WEEK_BASED_YEAR) + "-" + b.date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			} else if (iv.equals("1mo")) {
				k = b.date.getYear() + "-" + b.date.getMonthValue();
			} else {
				k = b.date.getYear() + "-" + ((b.date.getMonthValue() - 1) / 3);
			}
			if (key != null && !k.equals(key)) {
				out.add(merge(group));
				group.clear();
			}
			key = k;
			group.add(b);
		}
		if (!group.isEmpty()) {
			out.add(merge(group));
		}
		return out;
	}

	private static Bar merge(List<Bar> g) {
		double high = 0, low = Double.MAX_VALUE;
		long volume = 0;
		for (Bar b : g) {
			high = Math.max(high, b.high);
			low = Math.min(low, b.low);
			volume += b.volume;
		}
		Bar first = g.get(0), last = g.get(g.size() - 1);
		Bar m = new Bar(first.date, first.open, high, low, last.close, volume);
		m.adjClose = last.adjClose;
		return m;
	}

	List<Dividend> dividends(String symbol, LocalDate from, LocalDate to) {
		List<Dividend> out = new ArrayList<Dividend>();
		for (Dividend d : dividends.getOrDefault(norm(symbol), Collections.<Dividend>emptyList())) {
			if ((from == null || !d.exDate.isBefore(from)) && (to == null || !d.exDate.isAfter(to))) {
				out.add(d);
			}
		}
		return out;
	}

	/** True for a weekday that is not a holiday of the data (a day the data has bars for, or any weekday after it). */
	boolean isTradingDay(LocalDate d) {
		return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
	}

	static long daysBetween(LocalDate a, LocalDate b) {
		return ChronoUnit.DAYS.between(a, b);
	}

	static String monthName(LocalDate d) {
		return d.getMonth().getDisplayName(TextStyle.SHORT, Locale.US);
	}

	/** Instruments of the data set in file order. */
	List<Quote> allQuotes() {
		List<Quote> out = new ArrayList<Quote>();
		for (String s : instruments.keySet()) {
			Quote q = quote(s);
			if (q != null) {
				out.add(q);
			}
		}
		return out;
	}
}
