package com.android.stock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.viewpager.widget.ViewPager;

import com.android.stock.currency.CryptocurrencyTab;
import com.android.stock.fred.RateList;
import com.android.stock.fred.RateMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/** Futures, option, robo-portfolio, interest-rate and world-index screens priced from the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StandInDataScreensTest {

	@Before
	public void startServers() {
		StubServer.start();
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void futuresContractsArePricedFromTheirRoot() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).futures();
		CommodityFuture futures = Screens.follow(home, CommodityFuture.class);
		String texts = Screens.texts(futures);
		assertTrue(texts, texts.contains("E-mini S&P 500\n7,738.25\n+30.25 (0.39%)\nESZ26.CME"));
		Screens.clickRow(futures, "E-mini S&P 500");
		texts = Screens.texts(Screens.follow(futures, CommodityFutureChain.class));
		assertTrue(texts, texts.contains("7,738.25\n+30.25 (0.39%)\nESH27.CME"));
		// every Bitcoin contract of the table has expired, so the tab lists them all from the first
		Screens.drawer(home, R.id.bitcoin);
		texts = Screens.texts(Screens.follow(home, CryptocurrencyTab.class));
		assertTrue(texts, texts.contains("Bitcoin\n104,560.00\n+3,290.00 (3.25%)\nBTCV23.CME"));
	}

	@Test
	public void optionPositionIsPricedLikeItsChain() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit()
				.putString("OPTION_My Options_symbols", "IBM261218P00305000")
				.putString("OPTION_My Options_IBM261218P00305000", "IBM,305.00,2026-12-18,P,2,1.00,0,,").commit();
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.options);
		String texts = Screens.texts(Screens.follow(home, OptionList.class));
		assertTrue(texts, texts.contains("305.00, IBM, P\n0.46\n-1.48 (-76.29%)\n2026-12-18"));
		// two contracts of 100 shares, bought at 1.00
		assertTrue(texts, texts.contains("-108.00 (-54.00%)\n92.00"));
	}

	@Test
	public void roboPortfoliosShowTheirFundsReturns() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.robo_portfolio);
		String texts = Screens.texts(Screens.follow(home, RoboPortfolio.class));
		// 1D, 1M, 3M, 6M, 1Y, 3Y, 5Y, name, YTD
		assertTrue(texts, texts.contains("1.25\n-1.68\n0.77\n2.36\n-1.69\n58.47\n27.22\nTotal Market\n4.52"));
		assertTrue(texts, texts.contains("0.26\n-0.47\n1.13\n1.71\n2.08\n1.95\n11.31\nTotal Bond\n1.93"));
	}

	@Test
	public void interestRateTabListsObservations() throws Exception {
		StockQuote home = Screens.launch();
		Screens.drawer(home, R.id.interest_rate);
		RateList list = Screens.follow(home, RateList.class);
		Screens.clickRow(list, "Treasury Bills");
		String texts = Screens.texts(Screens.follow(list, RateMain.class));
		assertTrue(texts, texts.contains("12-15-26\n12-14-26\n12-11-26\n12-10-26\n12-09-26\n3.62%\n3.62%\n3.6%\n3.58%\n3.56%\n4-Week Treasury"));
		assertTrue(texts, texts.contains("3.58%\n3.58%\n3.59%\n3.6%\n3.61%\n3-Month Treasury Bill Secondary Market"));
	}

	@Test
	public void worldIndexTabsArePriced() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).marketOverview();
		MarketOverview overview = Screens.follow(home, MarketOverview.class);
		String texts = Screens.texts(overview);
		assertTrue(texts, texts.contains("^N225\n50312.45\n+266.24 (0.53%)\nNikkei 225\n4:00PM JST"));
		// the pager then holds the Europe, America and Rates pages
		((ViewPager) overview.findViewById(R.id.viewpager)).setCurrentItem(3);
		Launcher.settle();
		texts = Screens.texts(overview);
		assertTrue(texts, texts.contains("^FTSE\n9812.35\n-16.71 (-0.17%)\nFTSE 100"));
		assertTrue(texts, texts.contains("^TNX\n4.49\n+0.03 (0.67%)\nTreasury Yield 10 Years"));
	}
}
