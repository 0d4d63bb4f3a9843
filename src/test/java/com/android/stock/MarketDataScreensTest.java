/*
 * Walks from the home screen into the news, economic data, currency, crypto, futures and market
 * screens and checks what they render from stub-server responses. Before each test the stub server
 * starts and the HTTP cookie and crumb are refreshed; each test then launches the home screen,
 * triggers a link, drawer item or menu item, follows the started screen of the expected class and
 * reads its texts as one string. Most assertions match a run of adjacent texts joined by newlines,
 * so they depend both on the values and on the order in which the views are visited.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.stock.currency.CryptocurrencyTab;
import com.android.stock.fred.FredMain;
import com.android.stock.fred.SeriesMain;
import com.android.stock.news.MainNews;

import app.defaults.FeedCatalog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import stubserver.StubServer;

/** News, economic data, currencies, crypto, futures and market screens reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MarketDataScreensTest {

	@Before
	public void startServers() {
		StubServer.start();
		// Called after StubServer.start so any request the refresh makes can reach the stub
		// server.
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void newsLinkListsMarketHeadlines() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).news();
		MainNews news = Screens.follow(home, MainNews.class);
		// The whole text is also passed as the assertion message, so a failure shows everything
		// the screen displayed.
		String texts = Screens.texts(news);
		assertTrue(texts, texts.contains("Stocks close higher as technology shares lead the Nasdaq"));
		assertTrue(texts, texts.contains("Retail sales beat forecasts as holiday shopping starts"));
	}

	/** A saved tab order shorter than the feed catalog, as after an update adds feeds, still opens. */
	@Test
	public void newsOpensWithAShorterSavedTabOrder() throws Exception {
		// Only the first two feed names are saved as the comma-joined tab order, fewer than the
		// catalog offers.
		String[] feeds = QuoteUtils.firstPartOfEach(FeedCatalog.majorBusinessFeeds, ";");
		RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit()
				.putString("SORTED_TOP_ITEMS_KEY", feeds[0] + "," + feeds[1]).commit();
		StockQuote home = Screens.launch();
		Screens.bridge(home).news();
		MainNews news = Screens.follow(home, MainNews.class);
		// The pager is expected to show exactly the two saved tabs, not one per catalog entry.
		assertEquals(2, ((ViewPager) news.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void economicIndicatorRowShowsObservations() throws Exception {
		StockQuote home = Screens.launch();
		Screens.drawer(home, R.id.econ_indicator);
		FredMain indicators = Screens.follow(home, FredMain.class);
		Screens.clickRow(indicators, "CPIAUCSL (Seasonally Adjusted)");
		SeriesMain series = Screens.follow(indicators, SeriesMain.class);
		String texts = Screens.texts(series);
		// Observations are listed newest first, each date followed by its value; the fixture dates
		// go through Screens.served and are not written as literals.
		assertTrue(texts, texts.contains("Series Id: CPIAUCSL\n" + Screens.served("2026-11-01") + "\n337.891\n" + Screens.served("2026-10-01") + "\n336.345"));
		assertTrue(texts, texts.contains("Consumer Price Index for All Urban Consumers: All Items in U.S. City Average"));
	}

	@Test
	public void currencyLinkListsExchangeRates() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).currency();
		CurrencyTabs currencies = Screens.follow(home, CurrencyTabs.class);
		String texts = Screens.texts(currencies);
		// Each currency row reads symbol, rate and change in that order.
		assertTrue(texts, texts.contains("EURUSD=X\n1.0966\n0.0048"));
		assertTrue(texts, texts.contains("USDJPY=X\n153.439\n0.715"));
	}

	@Test
	public void currencyRowOpensItsOwnPairPastAnUnquotedOne() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit()
				.putString("CURRENCY", "USD-ALL=X,EUR-USD=X").commit();
		StockQuote home = Screens.launch();
		Screens.bridge(home).currency();
		CurrencyTabs currencies = Screens.follow(home, CurrencyTabs.class);
		Screens.clickRow(currencies, "EURUSD=X");
		CurrencyDetailTabs detail = Screens.follow(currencies, CurrencyDetailTabs.class);
		// Item 1 is EUR-USD=X's place in the stored list, so the detail screen opens on the pair
		// that was clicked and not on the unquoted first pair.
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewpager)).getCurrentItem());
	}

	@Test
	public void currencyConverterConvertsTypedAmount() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).currency();
		CurrencyTabs currencies = Screens.follow(home, CurrencyTabs.class);
		((EditText) currencies.findViewById(R.id.amountInput)).setText("250");
		// Setting the text alone updates both results, with no button click. Worked numbers:
		// 227.985 / 250 gives a forward rate of 0.91194, and the reverse 250 / 0.91194 = 274.1408,
		// so the reverse line divides by the same rate and does not use the 1.0966 EURUSD quote.
		assertEquals("250 USD = 227.985 EUR", ((TextView) currencies.findViewById(R.id.converterResult)).getText().toString());
		assertEquals("250 EUR = 274.1408 USD", ((TextView) currencies.findViewById(R.id.reverseResult)).getText().toString());
	}

	@Test
	public void cryptoDrawerItemListsCoinPrices() throws Exception {
		StockQuote home = Screens.launch();
		Screens.drawer(home, R.id.bitcoin);
		CryptocurrencyTab crypto = Screens.follow(home, CryptocurrencyTab.class);
		String texts = Screens.texts(crypto);
		// Crypto prices and changes carry grouping commas and two decimals.
		assertTrue(texts, texts.contains("BTC/USD\n104,250.00\n1,455.96"));
		assertTrue(texts, texts.contains("ETH/USD\n3,890.00\n12.73"));
	}

	@Test
	public void futuresRowOpensItsContractChain() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).futures();
		CommodityFuture futures = Screens.follow(home, CommodityFuture.class);
		String texts = Screens.texts(futures);
		// the front contract is the first one last traded after today, quoted at the close of the last bar
		String[] front = Screens.upcomingEsContracts().get(0).split(",");
		LocalDate lastTrade = LocalDate.parse(front[1], DateTimeFormatter.ofPattern("M-d-yyyy"));
		// Expected row: symbol, then the served quote date as MM/dd/yyyy with a 16:00 time, then
		// the contract month as "MMM yyyy" in US English, then "LTD:" with the last trade date.
		assertTrue(texts, texts.contains(front[0] + "\n" + Screens.served("2026-12-15").format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))
				+ " 16:00\n" + lastTrade.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US))
				+ "\nLTD:" + lastTrade.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))));
		Screens.clickRow(futures, "E-mini S&P 500");
		CommodityFutureChain chain = Screens.follow(futures, CommodityFutureChain.class);
		assertEquals("E-mini S&P 500", chain.getTitle().toString());
		// The chain screen receives the front contract's symbol and the base code ES as intent
		// extras.
		assertEquals(front[0], chain.getIntent().getStringExtra("symbol"));
		assertEquals("ES", chain.getIntent().getStringExtra("baseCode"));
	}

	@Test
	public void marketsLinkShowsIndexes() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).marketOverview();
		MarketOverview overview = Screens.follow(home, MarketOverview.class);
		String texts = Screens.texts(overview);
		// Index rows read symbol, last value, change with percent in parentheses, then the index
		// name.
		assertTrue(texts, texts.contains("^GSPC\n7705.83\n+29.95 (0.39%)\nS&P 500"));
		assertTrue(texts, texts.contains("^DJI\n47800.58\n+148.68 (0.31%)"));
	}

	@Test
	public void moversMenuListsMostActive() throws Exception {
		StockQuote home = Screens.launch();
		// Here the screen is reached through the home screen's options menu and not through a link
		// or the drawer.
		shadowOf(home).clickMenuItem(R.id.movers);
		MarketMoversNew movers = Screens.follow(home, MarketMoversNew.class);
		String texts = Screens.texts(movers);
		assertTrue(texts, texts.contains("INTC\n20.81\n+0.41 (+2.01%)\nIntel Corporation"));
		assertTrue(texts, texts.contains("AAPL\n220.35\n-0.40 (-0.18%)\nApple Inc."));
	}
}
