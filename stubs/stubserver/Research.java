/*
 * Stand-in for the app's outside servers (see StubServer). This file: the screener, insider and
 * earnings pages the app scrapes:
 *
 *   finviz.com/screener.ashx?v=111|121|131|141|161|171&f=filters&r=first&t=tickers
 *       the "table-light is-new" table, 20 rows from row r, columns of the view; the filters
 *       (geo_, idx_, sec_, cap_, fa_div_, an_recom_, sh_avgvol_, sh_curvol_, sh_price_) are applied
 *       to the quotes of the data, and the figures (performance, volatility, SMA, RSI, ATR, 52-week
 *       distance, gap) are worked out from the daily bars
 *   finviz.com/insidertrading.ashx?tc=&tv=&o=[-]field&t=   the "body-table w-full" table (insider.csv)
 *   www.zacks.com/stock/research/S/earnings-calendar   a page whose script holds
 *       obj_data = {"earnings_announcements_earnings_table": [[date, period, estimate, reported,
 *       surprise, % surprise, time], ...]} (earnings.csv)
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.DataSet.Bar;
import stubserver.DataSet.Quote;

/**
 * Serves the finviz screener and insider-trading tables and the Zacks earnings-calendar page, all
 * computed from the loaded data set. handle dispatches by host and path to screener, insider or
 * zacks, each of which builds the HTML wrapped by YahooPages.page. Any other path on these hosts
 * gets a not-found answer.
 */
final class Research implements Http.Handler {

	@Override
	public Http.Response handle(Http.Request r) throws Exception {
		DataSet data = StubServer.data();
		if (r.host.equals("finviz.com")) {
			if (r.path.startsWith("/screener.ashx")) {
				return Http.Response.html(screener(data, r));
			}
			if (r.path.startsWith("/insidertrading.ashx")) {
				return Http.Response.html(insider(data, r));
			}
		}
		if (r.host.equals("www.zacks.com")) {
			String[] seg = r.segments();
			if (seg.length >= 4 && seg[0].equals("stock") && seg[1].equals("research") && seg[3].equals("earnings-calendar")) {
				return Http.Response.html(zacks(data, seg[2]));
			}
		}
		return Http.Response.notFound(r.host + r.rawPath);
	}

	// ---------------------------------------------------------------- finviz screener

	private static final String[][] VIEWS = {
			{ "111", "No.", "Ticker", "Company", "Sector", "Industry", "Country", "Market Cap", "P/E", "Price", "Change", "Volume" },
			{ "121", "No.", "Ticker", "Market Cap", "P/E", "Fwd P/E", "PEG", "P/S", "P/B", "P/C", "P/FCF", "EPS this Y", "EPS next Y",
					"EPS past 5Y", "EPS next 5Y", "Sales past 5Y", "Price", "Change", "Volume" },
			{ "131", "No.", "Ticker", "Market Cap", "Outstanding", "Float", "Insider Own", "Insider Trans", "Inst Own", "Inst Trans",
					"Float Short", "Short Ratio", "Avg Volume", "Price", "Change", "Volume" },
			{ "141", "No.", "Ticker", "Perf Week", "Perf Month", "Perf Quart", "Perf Half", "Perf Year", "Perf YTD", "Volatility W",
					"Volatility M", "Recom", "Avg Volume", "Rel Volume", "Price", "Change", "Volume" },
			{ "161", "No.", "Ticker", "Market Cap", "Dividend", "ROA", "ROE", "ROI", "Curr R", "Quick R", "LTDebt/Eq", "Debt/Eq",
					"Gross M", "Oper M", "Profit M", "Earnings", "Price", "Change", "Volume" },
			{ "171", "No.", "Ticker", "Beta", "ATR", "SMA20", "SMA50", "SMA200", "52W High", "52W Low", "RSI", "Price", "Change",
					"Change from Open", "Gap", "Volume" } };

	private static String screener(DataSet data, Http.Request r) {
		String view = r.param("v", "111");
		String[] columns = VIEWS[0];
		for (String[] v : VIEWS) {
			if (v[0].equals(view)) {
				columns = v;
			}
		}
		List<String> filters = YahooApi.symbolList(r.param("f", ""));
		List<String> tickers = YahooApi.symbolList(r.param("t", "").toUpperCase(Locale.ROOT));
		List<Quote> rows = new ArrayList<Quote>();
		for (Quote q : data.allQuotes()) {
			if (!"EQUITY".equals(q.quoteType) && !"ETF".equals(q.quoteType)) {
				continue;
			}
			if (!tickers.isEmpty() && !tickers.contains(q.symbol.toUpperCase(Locale.ROOT))) {
				continue;
			}
			boolean ok = true;
			for (String f : filters) {
				ok &= passes(f, q);
			}
			if (ok) {
				rows.add(q);
			}
		}
		rows.sort((a, b) -> a.symbol.compareTo(b.symbol));
		int first = Math.max(1, (int) DataSet.num(r.param("r", "1")));
		StringBuilder sb = new StringBuilder("<div id=\"screener-content\"><table class=\"table-light is-new\"><tr>");
		for (int c = 1; c < columns.length; c++) {
			sb.append("<th>").append(Fmt.xml(columns[c])).append("</th>");
		}
		sb.append("</tr>");
		for (int i = first - 1; i < rows.size() && i < first - 1 + 20; i++) {
			Quote q = rows.get(i);
			sb.append("<tr valign=\"top\">");
			for (int c = 1; c < columns.length; c++) {
				String v = columns[c].equals("No.") ? Integer.toString(i + 1) : cell(columns[c], q);
				if (columns[c].equals("Ticker")) {
					v = "<a href=\"quote.ashx?t=" + Fmt.xml(q.symbol) + "\" class=\"tab-link\">" + Fmt.xml(q.symbol) + "</a>";
				} else {
					v = Fmt.xml(v);
				}
				sb.append("<td>").append(v).append("</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</table><div id=\"screener-total\">Total: ").append(rows.size()).append(" #").append(first).append("</div></div>");
		return YahooPages.page("Stock Screener", sb.toString());
	}

	private static boolean passes(String f, Quote q) {
		String[] p = f.toLowerCase(Locale.ROOT).split("_", 2);
		if (p.length < 2) {
			return true;
		}
		double cap = q.marketCap == null ? 0 : q.marketCap;
		switch (p[0]) {
			case "geo":
				return p[1].equals("usa") ? "USA".equalsIgnoreCase(q.country) : q.country.replace(" ", "").equalsIgnoreCase(p[1]);
			case "idx":
				return (" " + q.indexes.toLowerCase(Locale.ROOT) + " ").contains(" " + p[1] + " ");
			case "sec":
				return q.sector.replace(" ", "").equalsIgnoreCase(p[1]);
			case "exch":
				return exchangeCode(q).equals(p[1]);
			case "cap":
				return capPasses(p[1], cap);
			case "fa": {
				String[] g = p[1].split("_", 2);
				if (g[0].equals("div") && g.length > 1) {
					double y = q.forwardDivYield * 100;
					switch (g[1]) {
						case "none": return y == 0;
						case "pos": return y > 0;
						case "high": return y > 5;
						case "veryhigh": return y > 10;
						default: return g[1].startsWith("o") ? y > DataSet.num(g[1].substring(1)) : true;
					}
				}
				return true;
			}
			case "an": {
				double m = q.recommendation == null ? 0 : q.recommendation;
				if (m == 0) {
					return false;
				}
				switch (p[1]) {
					case "recom_strongbuy": return m < 1.5;
					case "recom_buybetter": return m < 2.5;
					case "recom_buy": return m >= 1.5 && m < 2.5;
					case "recom_holdbetter": return m < 3.5;
					case "recom_hold": return m >= 2.5 && m < 3.5;
					case "recom_holdworse": return m >= 2.5;
					case "recom_sell": return m >= 3.5 && m < 4.5;
					case "recom_sellworse": return m >= 3.5;
					case "recom_strongsell": return m >= 4.5;
					default: return true;
				}
			}
			case "sh": {
				String[] g = p[1].split("_", 2);
				if (g.length < 2) {
					return true;
				}
				double v = g[0].equals("avgvol") ? q.avgVolume3m / 1000.0 : g[0].equals("curvol") ? q.volume / 1000.0
						: g[0].equals("price") ? q.price : Double.NaN;
				return Double.isNaN(v) || rangePasses(g[1], v);
			}
			default:
				return true;
		}
	}

	/** u50 under 50, o50 over 50, 5to10 between. */
	private static boolean rangePasses(String spec, double v) {
		if (spec.startsWith("u")) {
			return v < DataSet.num(spec.substring(1));
		}
		if (spec.startsWith("o")) {
			return v > DataSet.num(spec.substring(1));
		}
		int to = spec.indexOf("to");
		if (to > 0) {
			return v >= DataSet.num(spec.substring(0, to)) && v <= DataSet.num(spec.substring(to + 2));
		}
		return true;
	}

	private static boolean capPasses(String spec, double cap) {
		double b = cap / 1e9;
		switch (spec) {
			case "mega": return b >= 200;
			case "large": return b >= 10 && b < 200;
			case "mid": return b >= 2 && b < 10;
			case "small": return b >= 0.3 && b < 2;
			case "micro": return b >= 0.05 && b < 0.3;
			case "nano": return b > 0 && b < 0.05;
			case "largeover": return b >= 10;
			case "midover": return b >= 2;
			case "smallover": return b >= 0.3;
			case "microover": return b >= 0.05;
			case "largeunder": return b < 200;
			case "midunder": return b < 10;
			case "smallunder": return b < 2;
			case "microunder": return b < 0.3;
			default: return true;
		}
	}

	private static String exchangeCode(Quote q) {
		switch (q.exchange) {
			case "NMS": return "nasd";
			case "NYQ": return "nyse";
			case "PCX": return "amex";
			default: return q.exchange.toLowerCase(Locale.ROOT);
		}
	}

	private static String pctCell(double fraction) {
		return Double.isNaN(fraction) ? "-" : Fmt.f2(fraction * 100) + "%";
	}

	private static String cell(String column, Quote q) {
		List<Bar> b = q.bars;
		switch (column) {
			case "Company": return q.longName;
			case "Sector": return q.sector.isEmpty() ? "-" : q.sector;
			case "Industry": return q.industry.isEmpty() ? "-" : q.industry;
			case "Country": return q.country.isEmpty() ? "-" : q.country;
			case "Market Cap": return q.marketCap == null ? "-" : Fmt.big(q.marketCap);
			case "P/E": return q.pe == null ? "-" : Fmt.f2(q.pe);
			case "Fwd P/E": return q.forwardPe == null ? "-" : Fmt.f2(q.forwardPe);
			case "P/B": return q.bookValue == null ? "-" : Fmt.f2(q.price / q.bookValue);
			case "EPS next Y":
				return q.epsForward == null || q.epsTrailing == null || q.epsTrailing <= 0 ? "-" : pctCell(q.epsForward / q.epsTrailing - 1);
			case "Price": return Fmt.f2(q.price);
			case "Change": return pctCell(q.changePercent() / 100);
			case "Volume": return Fmt.commas(q.volume, 0);
			case "Outstanding": return q.shares == null ? "-" : Fmt.big(q.shares);
			case "Float": return q.floatShares == null ? "-" : Fmt.big(q.floatShares);
			case "Avg Volume": return Fmt.big(q.avgVolume3m);
			case "Rel Volume": return q.avgVolume3m == 0 ? "-" : Fmt.f2((double) q.volume / q.avgVolume3m);
			case "Perf Week": return pctCell(perf(b, 5));
			case "Perf Month": return pctCell(perf(b, 21));
			case "Perf Quart": return pctCell(perf(b, 63));
			case "Perf Half": return pctCell(perf(b, 126));
			case "Perf Year": return pctCell(perf(b, 252));
			case "Perf YTD": {
				LocalDate jan1 = b.get(b.size() - 1).date.withDayOfYear(1);
				double base = YahooApi.closeOnOrBefore(b, jan1.minusDays(1));
				return base == 0 ? "-" : pctCell(q.price / base - 1);
			}
			case "Volatility W": return pctCell(volatility(b, 5));
			case "Volatility M": return pctCell(volatility(b, 21));
			case "Recom": return q.recommendation == null ? "-" : Fmt.f2(q.recommendation);
			case "Dividend": return q.exDividendDate == null ? "-" : pctCell(q.forwardDivYield);
			// The stub always shows "-" here, whereas finviz fills this column with each stock's
			// next earnings date and time.
			case "Earnings": return "-";
			case "Beta": return q.beta == null ? "-" : Fmt.f2(q.beta);
			case "ATR": return Fmt.f2(atr(b, 14));
			case "SMA20": return pctCell(q.price / DataSet.averageClose(b, 20) - 1);
			case "SMA50": return pctCell(q.price / DataSet.averageClose(b, 50) - 1);
			case "SMA200": return pctCell(q.price / DataSet.averageClose(b, 200) - 1);
			case "52W High": return pctCell(q.price / q.week52High - 1);
			case "52W Low": return pctCell(q.price / q.week52Low - 1);
			case "RSI": return Fmt.f2(rsi(b, 14));
			case "Change from Open": return pctCell(q.price / q.open - 1);
			case "Gap": return pctCell(q.open / q.prevClose - 1);
			// Columns such as PEG, P/S, P/C, P/FCF, ROA, ROE, ROI, the margins, the debt and
			// liquidity ratios, and the insider, institutional and short-interest figures have no
			// case above. They land here and read "-" for every row, whereas finviz fills them for
			// most stocks.
			default: return "-";
		}
	}

	private static double perf(List<Bar> b, int days) {
		if (b.size() <= days) {
			return Double.NaN;
		}
		return b.get(b.size() - 1).close / b.get(b.size() - 1 - days).close - 1;
	}

	/** The mean of the daily high-low range as a share of the close over the last n days. */
	private static double volatility(List<Bar> b, int n) {
		double sum = 0;
		int count = 0;
		for (int i = b.size() - 1; i >= 0 && count < n; i--, count++) {
			sum += (b.get(i).high - b.get(i).low) / b.get(i).close;
		}
		return count == 0 ? Double.NaN : sum / count;
	}

	private static double atr(List<Bar> b, int n) {
		double sum = 0;
		int count = 0;
		for (int i = b.size() - 1; i > 0 && count < n; i--, count++) {
			double pc = b.get(i - 1).close;
			sum += Math.max(b.get(i).high - b.get(i).low, Math.max(Math.abs(b.get(i).high - pc), Math.abs(b.get(i).low - pc)));
		}
		return count == 0 ? 0 : sum / count;
	}

	private static double rsi(List<Bar> b, int n) {
		double gain = 0, loss = 0;
		int count = 0;
		for (int i = b.size() - 1; i > 0 && count < n; i--, count++) {
			double d = b.get(i).close - b.get(i - 1).close;
			if (d > 0) {
				gain += d;
			} else {
				loss -= d;
			}
		}
		return loss == 0 ? 100 : 100 - 100 / (1 + gain / loss);
	}

	// ---------------------------------------------------------------- finviz insider trading

	private static String insider(DataSet data, Http.Request r) {
		String tc = r.param("tc", "7");
		double minValue = DataSet.num(r.param("tv", "0"));
		String ticker = r.param("t");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> t : data.insider) {
			String kind = t.get("transaction");
			if ((tc.equals("1") && !kind.equals("Buy")) || (tc.equals("2") && !kind.equals("Sale"))
					|| (tc.equals("3") && !kind.equals("Option Exercise"))) {
				continue;
			}
			if (ticker != null && !ticker.isEmpty() && !t.get("ticker").equalsIgnoreCase(ticker)) {
				continue;
			}
			if (value(t) < minValue) {
				continue;
			}
			rows.add(t);
		}
		String order = r.param("o", "-filed");
		boolean desc = order.startsWith("-");
		String field = order.replace("-", "");
		rows.sort((a, b) -> {
			int c;
			if (field.equals("transactionValue")) {
				c = Double.compare(value(a), value(b));
			} else if (field.equals("date")) {
				c = a.get("date").compareTo(b.get("date"));
			} else if (field.equals("ticker")) {
				c = a.get("ticker").compareTo(b.get("ticker"));
			} else {
				c = a.get("filed").compareTo(b.get("filed"));
			}
			return desc ? -c : c;
		});
		DateTimeFormatter day = DateTimeFormatter.ofPattern("MMM dd ''yy", Locale.US);
		DateTimeFormatter filed = DateTimeFormatter.ofPattern("MMM dd hh:mm a", Locale.US);
		StringBuilder sb = new StringBuilder("<table class=\"styled-table-new is-rounded is-tabular-nums w-full body-table w-full\"><tr>"
				+ "<th>Ticker</th><th>Owner</th><th>Relationship</th><th>Date</th><th>Transaction</th><th>Cost</th><th>#Shares</th>"
				+ "<th>Value ($)</th><th>#Shares Total</th><th>SEC Form 4</th></tr>");
		for (Map<String, String> t : rows) {
			java.time.LocalDateTime f = java.time.LocalDateTime.parse(t.get("filed"));
			sb.append("<tr class=\"styled-row is-hoverable is-bordered is-rounded is-striped has-color-text\">");
			sb.append("<td><a href=\"quote.ashx?t=").append(Fmt.xml(t.get("ticker"))).append("\">").append(Fmt.xml(t.get("ticker"))).append("</a></td>");
			sb.append("<td>").append(Fmt.xml(t.get("owner").toUpperCase(Locale.ROOT))).append("</td>");
			sb.append("<td>").append(Fmt.xml(t.get("relationship"))).append("</td>");
			sb.append("<td>").append(day.format(LocalDate.parse(t.get("date")))).append("</td>");
			sb.append("<td>").append(Fmt.xml(t.get("transaction"))).append("</td>");
			sb.append("<td>").append(Fmt.f2(DataSet.num(t.get("cost")))).append("</td>");
			sb.append("<td>").append(Fmt.commas(DataSet.num(t.get("shares")), 0)).append("</td>");
			sb.append("<td>").append(Fmt.commas(value(t), 0)).append("</td>");
			sb.append("<td>").append(Fmt.commas(DataSet.num(t.get("sharesTotal")), 0)).append("</td>");
			sb.append("<td><a href=\"https://www.sec.gov/cgi-bin/browse-edgar?action=getcompany&amp;CIK=").append(Fmt.xml(t.get("ticker")))
					.append("&amp;type=4\">").append(filed.format(f)).append("</a></td></tr>");
		}
		sb.append("</table>");
		return YahooPages.page("Insider Trading", sb.toString());
	}

	private static double value(Map<String, String> t) {
		return Math.rint(DataSet.num(t.get("cost")) * DataSet.num(t.get("shares")));
	}

	// ---------------------------------------------------------------- zacks

	private static String zacks(DataSet data, String symbol) {
		String wanted = symbol.toUpperCase(Locale.ROOT).replace('.', '-');
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> e : data.earnings) {
			if (e.get("symbol").equalsIgnoreCase(wanted)) {
				rows.add(e);
			}
		}
		rows.sort((a, b) -> b.get("date").compareTo(a.get("date")));
		DateTimeFormatter mdy = DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US);
		DateTimeFormatter period = DateTimeFormatter.ofPattern("M/yyyy", Locale.US);
		List<Object> table = new ArrayList<Object>();
		for (Map<String, String> e : rows) {
			Double est = DataSet.numOrNull(e.get("epsEstimate"));
			Double rep = DataSet.numOrNull(e.get("epsReported"));
			String surprise = est != null && rep != null ? Fmt.signed(rep - est) : "--";
			String pct = est != null && rep != null && est != 0 ? Fmt.signed((rep - est) * 100 / Math.abs(est)) + "%" : "--";
			String time = "bmo".equals(e.get("time")) ? "Before Open" : "amc".equals(e.get("time")) ? "After Close" : "--";
			table.add(Json.arr(mdy.format(LocalDate.parse(e.get("date"))), period.format(LocalDate.parse(e.get("periodEnding"))),
					est != null ? "$" + Fmt.f2(est) : "--", rep != null ? "$" + Fmt.f2(rep) : "--", surprise, pct, time));
		}
		String script = "<script type=\"text/javascript\">\n var obj_data = " + Json.write(Json.obj("earnings_announcements_earnings_table", table))
				.replace("};", "} ;") + ";\n</script>";
		Quote q = data.quote(wanted);
		return YahooPages.page((q != null ? q.longName : symbol) + " Earnings Calendar", "<h1>" + Fmt.xml(symbol) + " Earnings Calendar</h1>" + script);
	}
}
