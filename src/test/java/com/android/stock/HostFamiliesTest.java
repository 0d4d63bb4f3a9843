/*
 * Calls each of the app's network fetchers directly, with no activity involved, against the local
 * server: quotes, daily chart history, an RSS feed, FRED observations, crypto prices and currency
 * rates. Each test compares the first parsed entry with the values that server returns, so a
 * change to a parser's field mapping fails here first.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.fred.FredClient;
import currency.CryptoPriceFetcher;
import stubserver.StubServer;

/** Each family of the app's outside hosts, through the app's own fetchers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HostFamiliesTest {

	@Before
	public void startServers() {
		StubServer.start();
		// Refreshed after the server starts in each setUp, so the quote and chart requests below
		// run with a cookie and crumb taken from it.
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void quotesCarryPriceAndChange() {
		// IBM is the only symbol requested, so index 0 is its quote; the map is passed empty.
		List<StockQuote2> quotes = YahooQuoteFetcher.fetchQuotes("IBM", new HashMap<String, StockQuote2>());
		assertEquals(313.36, quotes.get(0).getLastPrice(), 0.001);
		assertEquals(5.08, quotes.get(0).getChange(), 0.001);
	}

	@Test
	public void historyRowsComeNewestFirst() {
		List<String[]> rows = new ArrayList<String[]>();
		// A five-day range at a daily interval gives five rows. Row 0 is the newest day, and
		// column 4 holds its close.
		StockDataLoader.parseChartJson("https://query1.finance.yahoo.com/v7/finance/chart/IBM?range=5d&interval=1d&indicators=quote&includeTimestamps=true", rows);
		assertEquals(5, rows.size());
		assertEquals(Screens.served("2026-12-15").toString(), rows.get(0)[0]);
		assertEquals("313.36", rows.get(0)[4]);
	}

	@Test
	public void newsFeedItemsHaveTitles() {
		// Only the first item's title is compared, so the other arguments only need to let at
		// least one item through.
		List<HashMap<String, String>> items = FeedReader.parseRssFeed("https://feeds.finance.yahoo.com/rss/2.0/headline?s=IBM", 15, 300, true);
		assertEquals("IBM signs hybrid cloud agreements with regional banks", items.get(0).get("title"));
	}

	@Test
	public void fredObservationsNewestFirst() {
		List<HashMap<String, String>> observations = FredClient.getObservations("https://api.stlouisfed.org/fred/series/observations?api_key=YOUR_FRED_API_KEY&file_type=json&sort_order=desc&limit=60&series_id=UNRATE");
		assertEquals(Screens.served("2026-11-01").toString(), observations.get(0).get("date"));
		assertEquals("4.2", observations.get(0).get("value"));
	}

	@Test
	public void cryptoPricesInFiat() {
		List<Map<String, String>> prices = new ArrayList<Map<String, String>>();
		// Results are appended to the given list, one entry per symbol, so "BTC,ETH" yields two
		// entries.
		CryptoPriceFetcher.fetchPrices("BTC,ETH", "USD", prices);
		assertEquals(2, prices.size());
		assertTrue(prices.get(0).toString().contains("104250"));
	}

	@Test
	public void exchangeRatesPerPair() {
		// Rates come back as strings with the digits that were served, so the comparison is exact
		// text with no tolerance.
		assertEquals("1.09656", ExchangeRateFetcher.fetchRate("EURUSD"));
		assertEquals("153.43900", ExchangeRateFetcher.fetchRate("USDJPY"));
	}
}
