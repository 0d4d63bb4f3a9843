package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.android.stock.currency.CryptocurrencyTab;
import com.android.stock.fred.RateList;
import com.android.stock.fred.RateMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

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
		List<String> contracts = Screens.upcomingEsContracts();
		assertTrue(texts, texts.contains("E-mini S&P 500\n7,738.25\n+30.25 (0.39%)\n" + contracts.get(0).split(",")[0]));
		Screens.clickRow(futures, "E-mini S&P 500");
		texts = Screens.texts(Screens.follow(futures, CommodityFutureChain.class));
		assertTrue(texts, texts.contains("7,738.25\n+30.25 (0.39%)\n" + contracts.get(1).split(",")[0]));
		// every Bitcoin contract of the table has expired, so the tab lists them all from the first
		Screens.drawer(home, R.id.bitcoin);
		texts = Screens.texts(Screens.follow(home, CryptocurrencyTab.class));
		assertTrue(texts, texts.contains("Bitcoin\n104,560.00\n+3,290.00 (3.25%)\nBTCV23.CME"));
	}

	@Test
	public void optionPositionIsPricedLikeItsChain() throws Exception {
		String contract = Screens.ibmContract("P00305000");
		LocalDate expiry = Screens.served("2026-12-18");
		RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit()
				.putString("OPTION_My Options_symbols", contract)
				.putString("OPTION_My Options_" + contract, "IBM,305.00," + expiry + ",P,2,1.00,0,,").commit();
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.options);
		String texts = Screens.texts(Screens.follow(home, OptionList.class));
		assertTrue(texts, texts.contains("305.00, IBM, P\n0.46\n-1.48 (-76.29%)\n" + expiry));
		// two contracts of 100 shares, bought at 1.00
		assertTrue(texts, texts.contains("-108.00 (-54.00%)\n92.00"));
	}

	@Test
	public void roboPortfoliosShowTheirFundsReturns() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.robo_portfolio);
		String texts = Screens.texts(Screens.follow(home, RoboPortfolio.class));
		assertTrue(texts, texts.contains(returns("VTI", "Total Market")));
		assertTrue(texts, texts.contains(returns("BND", "Total Bond")));
	}

	@Test
	public void roboPortfolioRenameReplacesItsOldName() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		prefs.edit().putString("ROBO_PORTFOLIO", "Total Market,Total Bond").putString("ROBO_PORTFOLIO_Total Bond", "BND,100").commit();
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), RoboPortfolioList.class).putExtra("portfolio", "Total Bond");
		RoboPortfolioList list = Robolectric.buildActivity(RoboPortfolioList.class, edit).setup().get();
		((EditText) list.findViewById(R.id.mainCategory)).setText("Bonds");
		list.findViewById(R.id.categorySave).performClick();
		assertEquals("Total Market,Bonds", prefs.getString("ROBO_PORTFOLIO", null));
		assertEquals("BND,100", prefs.getString("ROBO_PORTFOLIO_Bonds", null));
		assertFalse(prefs.contains("ROBO_PORTFOLIO_Total Bond"));
	}

	/**
	 * A fund's monthly bars as the robo-portfolio screen asks for them: from the 1st of the month
	 * five years back to the 4th of this one, newest first.
	 */
	private static List<double[]> monthlyBars(String fund) throws Exception {
		ZonedDateTime now = ZonedDateTime.now();
		String window = "period1=" + now.minusYears(5).withDayOfMonth(1).toEpochSecond() + "&period2=" + now.withDayOfMonth(4).toEpochSecond();
		return new ArrayList<>(Screens.servedBars(fund, window + "&interval=1mo").descendingMap().values());
	}

	/**
	 * 1D (the last bar against the one before), then 1M, 3M, 6M, 1Y, 3Y and 5Y: the newest month's
	 * adjusted close against the one that many months back, then the portfolio and its YTD. The
	 * served month ends move with the day, so the window may hold one month too few for 5Y: then
	 * the returns up to 3Y.
	 */
	private static String returns(String fund, String portfolio) throws Exception {
		TreeMap<LocalDate, double[]> daily = Screens.servedBars(fund, "range=5d&interval=1d");
		double last = daily.lastEntry().getValue()[3], previous = daily.lowerEntry(daily.lastKey()).getValue()[3];
		StringBuilder texts = new StringBuilder(QuoteUtils.formatCurrencyValue((last - previous) * 100 / previous)).append('\n');
		List<double[]> months = monthlyBars(fund);
		for (int back : new int[] {1, 3, 6, 12, 36, 60}) {
			if (back >= months.size()) {
				return texts.toString();
			}
			texts.append(QuoteUtils.formatCurrencyValue((months.get(0)[4] - months.get(back)[4]) * 100 / months.get(back)[4])).append('\n');
		}
		// YTD: the price against the open of the month bar as many rows back as this month's number
		double open = months.get(ZonedDateTime.now().getMonthValue())[0];
		return texts.append(portfolio).append('\n').append(QuoteUtils.formatCurrencyValue((last - open) * 100 / open)).toString();
	}

	@Test
	public void interestRateTabListsObservations() throws Exception {
		StockQuote home = Screens.launch();
		Screens.drawer(home, R.id.interest_rate);
		RateList list = Screens.follow(home, RateList.class);
		Screens.clickRow(list, "Treasury Bills");
		String texts = Screens.texts(Screens.follow(list, RateMain.class));
		StringBuilder days = new StringBuilder();
		for (String day : new String[] {"2026-12-15", "2026-12-14", "2026-12-11", "2026-12-10", "2026-12-09"}) {
			days.append(Screens.served(day).format(DateTimeFormatter.ofPattern("MM-dd-yy"))).append('\n');
		}
		assertTrue(texts, texts.contains(days + "3.62%\n3.62%\n3.6%\n3.58%\n3.56%\n4-Week Treasury"));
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
