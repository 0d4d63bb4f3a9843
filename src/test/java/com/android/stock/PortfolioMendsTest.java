/*
 * Drives the app's portfolio screens under Robolectric against the local stub server, checking
 * what each screen shows or saves. Before each launch, tests seed the MY_PORTFOLIO_TITLES
 * preferences. Each test starts at StockQuote through Screens.launch and reaches later screens
 * with Screens.follow. It then asserts on stored preference strings, joined screen texts or chart
 * labels. The main looper is paused, so the drag helpers idle it after every touch event. The
 * weekly test swaps the JVM default time zone and restores it in finally.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import stubserver.StubServer;

/** Portfolio screens whose values were handed on under another name, or spoilt by a slip. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PortfolioMendsTest {

	/**
	 * Set in start before any test runs; holds MY_PORTFOLIO_TITLES_KEY as comma-joined titles and,
	 * per portfolio, keys such as "<title>_symbols" and "<title>_SORTED_COL".
	 */
	private SharedPreferences prefs;

	@Before
	public void start() {
		// The stub server starts before the cookie-and-crumb refresh that follows, so that request
		// is made while the server is up.
		StubServer.start();
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
		// Mode 0 is Context.MODE_PRIVATE; this is the same file the screens read, so seeded values
		// reach them.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
	}

	@Test
	public void listViewAndPortfolioChartOpenOnTheShownPortfolio() throws Exception {
		// Funds is second in the title list but is the DEFAULT_PORTFOLIO, so a chart or list
		// opened on page 0 would show My Portfolio and fail.
		prefs.edit().putString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio,Funds").putString("Funds_symbols", "SPY,VFINX")
				.putString("DEFAULT_PORTFOLIO", "Funds").commit();
		StockQuote home = Screens.launch();
		// The chart is checked from three entry points: the launcher's options menu, the list
		// view's options menu and its navigation drawer item.
		shadowOf(home).clickMenuItem(R.id.portfolio_chart);
		assertChartOfFunds(home);
		Screens.bridge(home).listview();
		MainActivity list = Screens.follow(home, MainActivity.class);
		// The pager's current page, looked up in the static titles array, must be Funds, not index
		// 0.
		assertEquals("Funds", MainActivity.titles[MainActivity.viewPager.getCurrentItem()]);
		shadowOf(list).clickMenuItem(R.id.portfolio_chart);
		assertChartOfFunds(list);
		((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.portfolio_chart, 0);
		assertChartOfFunds(list);
	}

	/** The portfolio chart the screen started shows the Funds portfolio in its spinner. */
	private static void assertChartOfFunds(Activity from) throws InterruptedException {
		// The opened chart screen's texts must begin with "Funds" followed by a newline, i.e. the
		// spinner's title is the first text shown.
		String texts = Screens.texts(Screens.follow(from, ChartNewPortfolio.class));
		assertTrue(texts, texts.startsWith("Funds\n"));
	}

	@Test
	public void renamingTheShownPortfolioInManagePortfoliosRenamesOnlyItAndShowsIt() throws Exception {
		// One title is a prefix of the other, so renaming "Tech" must not touch "Tech Leaders" or
		// its "_symbols" key.
		prefs.edit().putString("MY_PORTFOLIO_TITLES_KEY", "Tech,Tech Leaders").putString("Tech_symbols", "SPY")
				.putString("Tech Leaders_symbols", "MSFT").commit();
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.manage_portfolios);
		ManagePortfolioNew manage = Screens.follow(home, ManagePortfolioNew.class);
		Screens.clickRow(manage, "Tech");
		QuoteEdit edit = Screens.follow(manage, QuoteEdit.class);
		((EditText) edit.findViewById(R.id.titleInput)).setText("Chips");
		edit.findViewById(R.id.stockEditOK).performClick();
		// The editor's result goes back to the manager, which writes the new title list before the
		// check below.
		Screens.returnResult(manage, edit);
		// Only the first entry changes: "Tech,Tech Leaders" becomes "Chips,Tech Leaders".
		assertEquals("Chips,Tech Leaders", prefs.getString("MY_PORTFOLIO_TITLES_KEY", null));
		// The home button closes the manager; its result is then returned to the launcher so the
		// table reloads.
		shadowOf(manage).clickMenuItem(android.R.id.home);
		Screens.returnResult(home, manage);
		String table = Screens.table(home);
		assertTrue(table, table.contains("Chips"));
		assertTrue(table, table.contains("SPY 767.98"));
		// GOOGL is in the default My Portfolio symbols, so its absence shows the table is on Chips
		// rather than a fallback portfolio.
		assertFalse(table, table.contains("GOOGL"));
	}

	@Test
	public void draggedOrderIsSavedAtTheDrop() throws Exception {
		// Only titles are seeded; the editor's order is all that is checked.
		prefs.edit().putString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio,Funds,Tech").commit();
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.manage_portfolios);
		// Dragging row 0 to row 2 turns "My Portfolio,Funds,Tech" into "Funds,Tech,My Portfolio",
		// read back while the editor is still open.
		drag(Screens.follow(home, ManagePortfolioNew.class), 0, 2);
		assertEquals("Funds,Tech,My Portfolio", prefs.getString("MY_PORTFOLIO_TITLES_KEY", null));
		shadowOf(home).clickMenuItem(R.id.portfolio_table);
		QuoteTable table = Screens.follow(home, QuoteTable.class);
		// Menu item id 0 on the table screen opens the column editor.
		shadowOf(table).clickMenuItem(0);
		// the column editor's first column, Price, dragged below Change
		drag(Screens.follow(table, QuoteTableEdit.class), 0, 1);
		// The new column order is stored under the current portfolio's SORTED_COL key, with Change
		// and Price swapped at the front.
		assertTrue(prefs.getString("My Portfolio_SORTED_COL", ""), prefs.getString("My Portfolio_SORTED_COL", "").startsWith("Change,Price,Chg%,"));
		prefs.edit().putString("CURRENCY", "EURUSD=X,USDJPY=X,GBPUSD=X").commit();
		// The currency editor is built directly rather than reached through the launcher.
		CurrencyEditList currencies = Robolectric.buildActivity(CurrencyEditList.class).setup().get();
		drag(currencies.findViewById(R.id.my_recycler_view), 0, 1);
		// Swapping the first two rows moves USDJPY=X ahead of EURUSD=X, with GBPUSD=X left in
		// place.
		assertEquals("USDJPY=X,EURUSD=X,GBPUSD=X", prefs.getString("CURRENCY", null));
	}

	/** Drags a row by its handle, as a finger does, over the rows below it, and drops it. */
	private static void drag(Activity editor, int from, int to) {
		// The editor's list is taken to be the first child of the activity's content frame.
		drag((RecyclerView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0), from, to);
	}

	/**
	 * Presses the row's handle at its centre, moves down in quarter-row steps, releases at the
	 * target row, then idles one second. For a drag from 0 to 2 the loop makes 4·2+2 = 10 moves,
	 * the last at 2.5 rows down, and the release lands at 2 rows down.
	 */
	private static void drag(RecyclerView list, int from, int to) {
		// getChildAt counts the attached child views, which match adapter positions here because
		// the list is still at its top.
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.handle);
		int[] origin = new int[2];
		int[] at = new int[2];
		list.getLocationInWindow(origin);
		handle.getLocationInWindow(at);
		// The handle's window position minus the list's window position gives list coordinates,
		// which dispatchTouchEvent on the list expects; half the width and height centre the
		// press.
		float x = at[0] - origin[0] + handle.getWidth() / 2f;
		float y = at[1] - origin[1] + handle.getHeight() / 2f;
		// Every event of the gesture reuses this down time so the list sees one continuous touch
		// sequence.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4 * (to - from) + 2; step++) {
			touch(list, down, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 4f);
		}
		touch(list, down, MotionEvent.ACTION_UP, x, y + (to - from) * row.getHeight());
		// Runs main-looper work posted up to one second ahead, so anything scheduled after the
		// drop is done before preferences are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void touch(RecyclerView list, long down, int action, float x, float y) {
		// Down time stays that of the gesture while the event time is now, as successive moves of
		// one finger carry.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
		// Advancing the paused looper 50 ms per event lets clock-driven work between moves run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void portfoliosOverviewChartOpens() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.portfolios_list_view);
		PortfoliosOverview overview = Screens.follow(home, PortfoliosOverview.class);
		shadowOf(overview).clickMenuItem(R.id.chart);
		PortfolioOverviewNewChart chart = Screens.follow(overview, PortfolioOverviewNewChart.class);
		HorizontalBarChart bars = chart.findViewById(R.id.chart2);
		// The first bar's label names the default portfolio followed by its currency in brackets.
		assertEquals("My Portfolio (USD)", bars.getXValue(0));
	}

	@Test
	public void weeklyPerformanceEndsOnFridayAndYtdRunsFromTheYearsStart() throws Exception {
		// The default zone is saved so the finally block can restore it for later tests.
		TimeZone zone = TimeZone.getDefault();
		// away from New York, where the week's dates were looked up a day early
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		try {
			// One GOOGL share, so each P/L below equals one share's price difference.
			prefs.edit().putString("My Portfolio_STOCK_SHARES", "GOOGL:1").commit();
			StockQuote home = Screens.launch();
			shadowOf(home).clickMenuItem(R.id.weekly_monthly);
			PortfolioWeeklyMonthlyPerformance weekly = Screens.follow(home, PortfolioWeeklyMonthlyPerformance.class);
			String texts = Screens.texts(weekly);
			// the screen loads the rows of the year from its eve, the last day of the year before at
			// this time of day in London, which the stand-in serves from that moment's New York date
			ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/London"));
			LocalDate today = now.toLocalDate();
			// withDayOfYear keeps today's London clock time. At 14:00 London, 31 December 14:00
			// London is 09:00 New York, giving 31 December. At 02:00 London it is 21:00 on 30
			// December in New York, giving 30 December.
			LocalDate eve = now.withDayOfYear(1).minusDays(1).withZoneSameInstant(Screens.NEW_YORK).toLocalDate();
			// tailMap keeps the served daily bars dated on or after the eve, copied so floorEntry
			// and firstEntry work on that range only.
			TreeMap<LocalDate, double[]> year = new TreeMap<>(Screens.servedBars("GOOGL", "range=max&interval=1d").tailMap(eve));
			// last week runs from Sunday to Saturday, each end priced at the last close on or before it
			LocalDate sunday = today.minusWeeks(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
			// floorEntry takes the last bar on or before Sunday, typically the Friday close, since
			// markets are shut at weekends.
			Map.Entry<LocalDate, double[]> start = year.floorEntry(sunday);
			if (start == null) {
				// early in January the week starts before those rows: no weekly or YTD P/L
				assertTrue(texts, texts.contains("GOOGL\n240.86\nAlphabet Inc."));
				return;
			}
			// Index 4 of each bar is the close the assertion below compares; the week's end is
			// priced on or before Saturday, six days after Sunday.
			double week = year.floorEntry(sunday.plusDays(6)).getValue()[4] - start.getValue()[4];
			// YTD runs from the first bar on or after the eve to the latest bar served.
			double ytd = year.lastEntry().getValue()[4] - year.firstEntry().getValue()[4];
			// market value, weekly P/L, YTD P/L (adjusted closes)
			assertTrue(texts, texts.contains("GOOGL\n240.86\n" + QuoteUtils.formatCurrencyValue(week) + "\n" + QuoteUtils.formatCurrencyValue(ytd) + "\n"));
		} finally {
			// Restored even when an assertion fails, so the London zone cannot leak into other
			// tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void gainLossSaveLeavesTheLotEditorItsFee() throws Exception {
		// The "original" record holds four comma-separated fields, the last being the 4.95 fee,
		// alongside a separate note key.
		prefs.edit().putString("My Portfolio_STOCK_SHARES", "IBM:10").putString("My Portfolio_STOCK_COST", "IBM:250")
				.putString("dividend-My Portfolio-IBM-original", "2025-06-02,10,250,4.95")
				.putString("dividend-My Portfolio-IBM-note", "long hold").commit();
		StockQuote home = Screens.launch();
		Screens.bridge(home).clickOnAndroid("IBM");
		QuoteDetailsPortfolio details = Screens.follow(home, QuoteDetailsPortfolio.class);
		Screens.click(details, "Gain/Loss");
		QuoteGainLossNew gainLoss = Screens.follow(details, QuoteGainLossNew.class);
		// Menu item id 0 on the gain/loss screen is the save action this test runs.
		shadowOf(gainLoss).clickMenuItem(0);
		shadowOf(home).clickMenuItem(R.id.add_shares);
		AddShares shares = Screens.follow(home, AddShares.class);
		Screens.click(shares, "IBM");
		AddSharesEdit lot = Screens.follow(shares, AddSharesEdit.class);
		// The lot editor must still show the 4.95 fee after the gain/loss save, so that save kept
		// the fee in the stored lot.
		assertEquals("4.95", ((EditText) lot.findViewById(R.id.origFee)).getText().toString());
	}
}
