package com.android.stock;

import java.util.List;
import java.util.Map;

/**
 * Daily prices and dividends of one symbol over a range such as "30d", from the history page.
 */
public class HistoryFetcher {

	/** Fills history (by date), prices and dividends as StockDataLoader.fetchTableWithDividends does. */
	public static void fetchByRange(String symbol, String range, Map<String, String[]> history,
			List<String[]> prices, List<String[]> dividends) {
		String url = "https://finance.yahoo.com/quote/" + symbol + "/history?range=" + range
				+ "&interval=1d&filter=history&frequency=1d";
		StockDataLoader.fetchTableWithDividends(url, history, prices, dividends);
	}
}
