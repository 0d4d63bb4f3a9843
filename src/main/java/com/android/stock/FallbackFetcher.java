package com.android.stock;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Daily prices and dividends of one symbol between two "yyyy-MM-dd" dates, from the history page.
 */
public class FallbackFetcher {

	/** Fills history (by date), prices and dividends as StockDataLoader.fetchTableWithDividends does. */
	public static void fetchByDates(String symbol, String from, String to, Map<String, String[]> history,
			List<String[]> prices, List<String[]> dividends) {
		long period1 = QuoteUtils.parseGmtTime(from, "yyyy-MM-dd", Locale.US) / 1000;
		long period2 = QuoteUtils.parseGmtTime(to, "yyyy-MM-dd", Locale.US) / 1000;
		String url = "https://finance.yahoo.com/quote/" + symbol + "/history?period1=" + period1
				+ "&period2=" + period2 + "&interval=1d&filter=history&frequency=1d";
		StockDataLoader.fetchTableWithDividends(url, history, prices, dividends);
	}
}
