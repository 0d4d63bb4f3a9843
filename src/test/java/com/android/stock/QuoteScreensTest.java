/*
 * Opens IBM's quote screens from the launcher's search box, a portfolio row and the portfolios
 * overview, then follows the details screen's buttons to charts, history, news and options.
 * quoteIbm is the shared entry for the button tests. Expected values are either literals for the
 * server's IBM quote or are derived from the server's own bars through Screens.servedBars, so
 * history checks follow whatever dates it serves. The chart test installs Screens' tab shadows
 * through @Config.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TreeMap;

import stubserver.StubServer;

/** A symbol's quote screens as the launcher opens them, and the screens their buttons open for IBM. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class QuoteScreensTest {

	@Before
	public void startServers() {
		StubServer.start();
		// Runs after the stub server starts so the refresh is made while it is up.
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
	}

	/** The launcher's Get Quote button with IBM typed in its search box. */
	private static QuoteDetailsOld quoteIbm() throws InterruptedException {
		StockQuote home = Screens.launch();
		((AutoCompleteTextView) home.findViewById(R.id.etGetQuote)).setText("IBM");
		home.findViewById(R.id.btGetQuote).performClick();
		return Screens.follow(home, QuoteDetailsOld.class);
	}

	@Test
	public void getQuoteButtonShowsPriceAndChange() throws Exception {
		QuoteDetailsOld details = quoteIbm();
		// The title combines the company name with the symbol in brackets.
		assertEquals("International Business Machines Corporation (IBM)", details.getTitle().toString());
		String texts = Screens.texts(details);
		assertTrue(texts, texts.contains("Last Trade\n313.36"));
		// 313.36 − 308.28 = 5.08, and 5.08 / 308.28 ≈ 1.65%, matching the previous-close line
		// below.
		assertTrue(texts, texts.contains("Change\n5.08 (1.65%)"));
		assertTrue(texts, texts.contains("Prev Close\n308.28"));
	}

	@Test
	public void portfolioRowShowsHoldingDetails() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).clickOnAndroid("IBM");
		QuoteDetailsPortfolio details = Screens.follow(home, QuoteDetailsPortfolio.class);
		String texts = Screens.texts(details);
		// the title is the symbol until the page has recorded the company name, then the name
		assertTrue(texts, texts.startsWith("IBM\n") || texts.startsWith("International Business Machines Corporation\n"));
		assertTrue(texts, texts.contains("Last Trade\n313.36"));
		// The portfolio variant of the details screen adds a Gain/Loss button.
		assertTrue(texts, texts.contains("Gain/Loss"));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void portfoliosOverviewRowShowsQuoteDetails() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.portfolios_list_view);
		PortfoliosOverview overview = Screens.follow(home, PortfoliosOverview.class);
		// The 1000dp-tall configuration above gives the overview room to lay out rows down to IBM,
		// seventh in the list.
		Screens.clickRow(overview, "IBM");
		QuoteDetails details = Screens.follow(overview, QuoteDetails.class);
		String texts = Screens.texts(details);
		assertTrue(texts, texts.contains("313.36"));
		assertTrue(texts, texts.contains("5.08 (1.65%)"));
	}

	@Test
	@Config(shadows = {Screens.FrameworkTabHost.class, Screens.FrameworkTabSpec.class, Screens.HostedTabActivities.class})
	public void chartsButtonLoadsSixMonthChart() throws Exception {
		QuoteDetailsOld details = quoteIbm();
		Screens.click(details, "Charts");
		ChartTab charts = Screens.follow(details, ChartTab.class);
		TabHost tabs = charts.findViewById(android.R.id.tabhost);
		// Index 4 must be the tab selected on opening; its web view's last loaded URL is then
		// checked by prefix.
		assertEquals(4, tabs.getCurrentTab());
		WebView page = tabs.getCurrentView().findViewById(R.id.wv);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=1&time=7"));
		// Fetching that URL must return an image, so the chart address is one the server answers.
		assertNotNull(ThemeHelper.downloadBitmap(url));
	}

	@Test
	public void historicPricesButtonShowsDailyBars() throws Exception {
		QuoteDetailsOld details = quoteIbm();
		Screens.click(details, "His. Prices");
		HistoricPriceNew prices = Screens.follow(details, HistoricPriceNew.class);
		String texts = Screens.texts(prices);
		TreeMap<LocalDate, double[]> bars = Screens.servedBars("IBM", "range=max&interval=1d");
		// Screens.historyMonth picks, from the served bars, the month whose heading the screen is
		// expected to show.
		LocalDate month = Screens.historyMonth(bars);
		assertTrue(texts, texts.contains(month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US))));
		// a day within the month against the day before
		assertTrue(texts, texts.contains(Screens.historyCell(bars, bars.higherKey(bars.ceilingKey(month)))));
		// the month's close against the last one
		double start = bars.lowerEntry(month).getValue()[3], end = bars.floorEntry(month.plusMonths(1).minusDays(1)).getValue()[3];
		// Index 3 of each bar is the close. Start is the last close before the month, end the last
		// close on or before its final day. Change is end − start and percent is (end − start) ×
		// 100 / start; 100 to 105 gives 5.00 (5.00%).
		assertTrue(texts, texts.contains(QuoteUtils.formatCurrencyValue(start) + "\n" + QuoteUtils.formatCurrencyValue(end) + "\n" + QuoteUtils.formatCurrencyValue(end - start)
				+ " (" + QuoteUtils.formatCurrencyValue((end - start) * 100 / start) + "%)"));
	}

	@Test
	public void newsButtonListsCompanyHeadlines() throws Exception {
		QuoteDetailsOld details = quoteIbm();
		Screens.click(details, "News");
		CompanyNewsTabs news = Screens.follow(details, CompanyNewsTabs.class);
		String texts = Screens.texts(news);
		assertTrue(texts, texts.contains("IBM signs hybrid cloud agreements with regional banks"));
		// Both headlines must appear, so more than one item from the served news is listed.
		assertTrue(texts, texts.contains("IBM updates its quantum computing roadmap"));
	}

	@Test
	public void optionsButtonShowsCallChain() throws Exception {
		QuoteDetailsOld details = quoteIbm();
		Screens.click(details, "Options");
		OptionChainTab chain = Screens.follow(details, OptionChainTab.class);
		String texts = Screens.texts(chain);
		assertTrue(texts, texts.contains(Screens.served("2026-12-18").toString()));
		// The chain shows the served expiry date and the 310 strike's call row with its figures.
		assertTrue(texts, texts.contains("310 4.82 4.77 4.87 2.38 97.54 857 2803 24.87%"));
	}
}
