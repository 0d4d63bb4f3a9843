/*
 * Stand-in for the app's outside servers (see StubServer). This file: option contracts for the
 * option-chain answer. options.csv lists, per underlying, expiration dates and strikes with an
 * implied volatility, volume and open interest for each side; prices, changes, bids and asks are
 * worked out here with the Black-Scholes formula from the underlying's last two closes, its dividend
 * yield and the risk-free rate of the data (the latest TB3MS observation of fred_observations.csv).
 * A contract's own quote (v7 quote of IBM261218P00305000) comes from the same prices.
 */
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.DataSet.Quote;

final class OptionPricer {

	private final DataSet data;
	private final Quote quote;
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private final double rate;

	OptionPricer(DataSet data, Quote quote) {
		this.data = data;
		this.quote = quote;
		for (Map<String, String> row : data.options) {
			if (row.get("symbol").equalsIgnoreCase(quote.symbol)) {
				rows.add(row);
			}
		}
		rate = riskFreeRate(data);
	}

	static double riskFreeRate(DataSet data) {
		String latestDate = "";
		double v = 4.0;
		for (Map<String, String> o : data.fredObservations) {
			if ("TB3MS".equals(o.get("series_id")) && o.get("date").compareTo(latestDate) > 0 && DataSet.numOrNull(o.get("value")) != null) {
				latestDate = o.get("date");
				v = DataSet.num(o.get("value"));
			}
		}
		return v / 100;
	}

	/** An option contract symbol: underlying, expiration (yyMMdd), C or P, strike times 1000 in eight digits. */
	static final Pattern CONTRACT = Pattern.compile("([A-Z.]+)(\\d{6})([CP])(\\d{8})");

	/**
	 * The quote of one option contract, from the same row and prices as the chain it belongs to:
	 * the last price, and the previous close the change was worked out from; null if options.csv
	 * lists no such contract.
	 */
	static Quote contractQuote(DataSet data, String symbol) {
		Matcher m = CONTRACT.matcher(symbol);
		Quote u = m.matches() ? data.quote(m.group(1)) : null;
		if (u == null) {
			return null;
		}
		LocalDate expiration = LocalDate.parse(m.group(2), DateTimeFormatter.ofPattern("yyMMdd", Locale.US));
		for (Object o : new OptionPricer(data, u).contracts(expiration, m.group(3).equals("C"))) {
			Map<?, ?> c = (Map<?, ?>) o;
			if (!symbol.equals(c.get("contractSymbol"))) {
				continue;
			}
			Quote q = new Quote();
			q.symbol = symbol;
			q.shortName = u.symbol + " " + expiration.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US)) + " "
					+ String.format(Locale.US, "%.3f", (Double) c.get("strike")) + (m.group(3).equals("C") ? " call" : " put");
			q.longName = q.shortName;
			q.exchange = "OPR";
			q.fullExchangeName = "OPR";
			q.quoteType = "OPTION";
			q.currency = u.currency;
			q.timezone = u.timezone;
			q.price = (Double) c.get("lastPrice");
			q.prevClose = DataSet.round(q.price - (Double) c.get("change"), 2);
			q.open = q.prevClose;
			q.high = Math.max(q.price, q.prevClose);
			q.low = Math.min(q.price, q.prevClose);
			q.volume = (Long) c.get("volume");
			q.time = (Long) c.get("lastTradeDate");
			q.week52High = q.high;
			q.week52Low = q.low;
			return q;
		}
		return null;
	}

	static long epoch(LocalDate d) {
		return d.atStartOfDay(ZoneId.of("UTC")).toEpochSecond();
	}

	List<LocalDate> expirations() {
		TreeSet<LocalDate> set = new TreeSet<LocalDate>();
		for (Map<String, String> row : rows) {
			LocalDate d = LocalDate.parse(row.get("expiration"));
			if (!d.isBefore(data.lastDay)) {
				set.add(d);
			}
		}
		return new ArrayList<LocalDate>(set);
	}

	List<Object> strikes(LocalDate expiration) {
		TreeSet<Double> set = new TreeSet<Double>();
		for (Map<String, String> row : rows) {
			if (expiration == null || LocalDate.parse(row.get("expiration")).equals(expiration)) {
				set.add(DataSet.num(row.get("strike")));
			}
		}
		return new ArrayList<Object>(set);
	}

	List<Object> contracts(LocalDate expiration, boolean call) {
		List<Object> out = new ArrayList<Object>();
		String side = call ? "call" : "put";
		ZonedDateTime close = ZonedDateTime.of(data.lastDay, LocalTime.of(16, 0), DataSet.NEW_YORK);
		ZonedDateTime expiry = ZonedDateTime.of(expiration, LocalTime.of(16, 0), DataSet.NEW_YORK);
		double t = Math.max(0, (expiry.toEpochSecond() - close.toEpochSecond()) / (365.0 * 86400));
		double q = quote.forwardDivYield;
		for (Map<String, String> row : rows) {
			if (!LocalDate.parse(row.get("expiration")).equals(expiration)) {
				continue;
			}
			double k = DataSet.num(row.get("strike"));
			double iv = DataSet.num(row.get(side + "IV"));
			double now = price(call, quote.price, k, t, rate, q, iv);
			double before = price(call, quote.prevClose, k, t + 1 / 365.0, rate, q, iv);
			double last = DataSet.round(now, 2);
			double change = DataSet.round(last - DataSet.round(before, 2), 2);
			double spread = Math.max(0.01, DataSet.round(last * 0.02, 2));
			String contract = quote.symbol.replace("^", "") + expiration.format(DateTimeFormatter.ofPattern("yyMMdd", Locale.US))
					+ (call ? "C" : "P") + String.format(Locale.US, "%08d", Math.round(k * 1000));
			Map<String, Object> m = Json.obj("contractSymbol", contract, "strike", k, "currency", quote.currency,
					"lastPrice", last, "change", change,
					"percentChange", before > 0 ? DataSet.round(change * 100 / DataSet.round(before, 2), 4) : 0.0,
					"volume", (long) DataSet.num(row.get(side + "Volume")),
					"openInterest", (long) DataSet.num(row.get(side + "OpenInterest")),
					"bid", Math.max(0, DataSet.round(last - spread / 2, 2)), "ask", DataSet.round(last + spread / 2, 2),
					"contractSize", "REGULAR", "expiration", epoch(expiration),
					"lastTradeDate", close.minusMinutes(1).toEpochSecond(),
					"impliedVolatility", iv, "inTheMoney", call ? quote.price > k : quote.price < k);
			out.add(m);
		}
		return out;
	}

	/** Black-Scholes price with a continuous dividend yield; the intrinsic value at expiry. */
	static double price(boolean call, double s, double k, double t, double r, double q, double sigma) {
		if (t <= 0 || sigma <= 0) {
			return Math.max(0, call ? s - k : k - s);
		}
		double sq = sigma * Math.sqrt(t);
		double d1 = (Math.log(s / k) + (r - q + sigma * sigma / 2) * t) / sq;
		double d2 = d1 - sq;
		if (call) {
			return s * Math.exp(-q * t) * cdf(d1) - k * Math.exp(-r * t) * cdf(d2);
		}
		return k * Math.exp(-r * t) * cdf(-d2) - s * Math.exp(-q * t) * cdf(-d1);
	}

	/** The standard normal distribution function (Abramowitz and Stegun 7.1.26). */
	static double cdf(double x) {
		double z = Math.abs(x) / Math.sqrt(2);
		double t = 1 / (1 + 0.3275911 * z);
		double erf = 1 - (((((1.061405429 * t - 1.453152027) * t) + 1.421413741) * t - 0.284496736) * t + 0.254829592) * t * Math.exp(-z * z);
		return x >= 0 ? 0.5 * (1 + erf) : 0.5 * (1 - erf);
	}
}
