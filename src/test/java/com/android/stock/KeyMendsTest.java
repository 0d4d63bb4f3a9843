/*
 * Drives single app screens under Robolectric with a paused main looper, checking that a value one
 * part of a job hands on under one key or extra name is found by the part that reads it. Each test
 * opens its screen through open, which builds the activity from an intent and then runs
 * Launcher.settle so posted work finishes before any assertion. start brings up the stub server
 * before every test and binds prefs to the "MY_PORTFOLIO_TITLES" file, which tests seed first and
 * inspect afterwards. Outcomes are read from stored preferences, the next started activity the
 * shadow records, or the rendered views.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.stock.fred.ReleaseAndSourceList;
import com.android.stock.news.PersonalFinanceBlogs;

import app.defaults.MarketLists;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

import stubserver.StubServer;

/** Jobs whose values were handed on under one name and read under another. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyMendsTest {

	private SharedPreferences prefs;

	@Before
	public void start() {
		StubServer.start();
		// Mode 0 is Context.MODE_PRIVATE; the tests seed and read this file because it is the one
		// the screens under test use.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
	}

	/**
	 * Points the caller's own intent at the given screen class, runs the full create, start and
	 * resume lifecycle through setup, then settles; an intent taken from getNextStartedActivity
	 * can be passed straight in. Each call blocks for the -Dwait seconds settle uses, five by
	 * default.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
		Launcher.settle();
		return activity;
	}

	@Test
	public void chartSettingsReopenTheChartOnTheChosenRangeWithFundFlagAndTypeCode() throws Exception {
		// The fund flag goes in as the string "Y" under "isFund" and is expected back under the
		// different name "fund" on the chart intent.
		ChartEditNew edit = open(ChartEditNew.class, new Intent().putExtra("isFund", "Y").putExtra("symbol", "IBM"));
		Spinner range = edit.findViewById(R.id.dateSpinner);
		range.setSelection(indexOf(range, "1 Year"));
		Spinner type = edit.findViewById(R.id.chartTypeSpinner);
		type.setSelection(indexOf(type, "HLC"));
		edit.findViewById(R.id.btOk).performClick();
		// getNextStartedActivity only returns the intent the OK click started; nothing is launched
		// from it here.
		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals("Y", next.getStringExtra("fund"));
		// The HLC type is expected as code 1 inside the saved query string; the ampersands on both
		// sides keep a longer code such as 10 from matching.
		assertTrue(prefs.getString("CHART_SETTINGS", "").contains("&type=1&"));
		// ChartTab opens on tab default_tab of 1d 5d 1m 3m 6m ytd 1y 2y 5y my.
		assertEquals(6, prefs.getInt("default_tab", -1));
	}

	/**
	 * Compares the label with each adapter item using equals, so the items must be the strings
	 * themselves; the first match wins.
	 */
	private static int indexOf(Spinner spinner, String label) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (label.equals(spinner.getItemAtPosition(i))) return i;
		}
		// An AssertionError fails the test with the missing label as its message.
		throw new AssertionError(label);
	}

	@Test
	public void savingOneHoldingKeepsThePortfolioHoldingsList() throws Exception {
		// Two holdings under the "Tech_" prefix, with shares stored as comma-separated
		// symbol:count pairs.
		prefs.edit().putString("Tech_symbols", "IBM,AAPL").putString("Tech_STOCK_SHARES", "IBM:10,AAPL:5").commit();
		AddSharesEdit edit = open(AddSharesEdit.class, new Intent().putExtra("title", "Tech").putExtra("symbol", "IBM")
				.putExtra("index", "0").putExtra("origShares", "12").putExtra("origCostPerShare", "100").putExtra("origFee", "1"));
		// Menu item id 0 saves the edited IBM row at index 0; AAPL still holding 5 shows the save
		// rewrote one entry instead of replacing the whole shares list.
		shadowOf(edit).clickMenuItem(0);
		assertEquals("5", QuoteUtils.parseSymbolValues(prefs.getString("Tech_STOCK_SHARES", "")).get("AAPL"));
	}

	@Test
	public void renamingAPortfolioKeepsItsCashBalance() throws Exception {
		// Per-portfolio keys are the title followed by a suffix, so renaming Tech has to move
		// "Tech_CASH_BALANCE" to the new title's key.
		prefs.edit().putString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio,Tech").putString("Tech_symbols", "IBM")
				.putString("Tech_CASH_BALANCE", "500").commit();
		QuoteEdit edit = open(QuoteEdit.class, new Intent().putExtra("title", "Tech"));
		((EditText) edit.findViewById(R.id.titleInput)).setText("Growth");
		edit.findViewById(R.id.stockEditOK).performClick();
		assertEquals("500", prefs.getString("Growth_CASH_BALANCE", null));
		// The old key must be gone, so the balance was moved rather than copied.
		assertFalse(prefs.contains("Tech_CASH_BALANCE"));
		// A rename that changes only the letter case moves the keys too
		edit = open(QuoteEdit.class, new Intent().putExtra("title", "Growth"));
		((EditText) edit.findViewById(R.id.titleInput)).setText("GROWTH");
		edit.findViewById(R.id.stockEditOK).performClick();
		assertEquals("500", prefs.getString("GROWTH_CASH_BALANCE", null));
		assertFalse(prefs.contains("Growth_CASH_BALANCE"));
	}

	@Test
	public void dividendTabWithoutDataShowsThePlaceholderRow() throws Exception {
		// The symbol "NOSUCH" yields no dividend rows, yet the list should still hold one row at
		// position 0 carrying the placeholder text.
		DividendDistributionTab tab = open(DividendDistributionTab.class, new Intent().putExtra("symbol", "NOSUCH"));
		ListView list = tab.findViewById(android.R.id.list);
		// Asking the adapter for the row view directly reads its text without needing a layout
		// pass.
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1);
		assertEquals("No content available.", first.getText().toString());
	}

	@Test
	public void tappingASourceListsThatSourcesReleases() throws Exception {
		ReleaseAndSourceList sources = open(ReleaseAndSourceList.class, new Intent().putExtra("mode", "source"));
		ListView list = sources.findViewById(R.id.listview);
		// Clicking the first source should start ReleaseAndSourceList again, with extras that
		// switch it from sources to releases.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(sources).getNextStartedActivity();
		assertEquals(ReleaseAndSourceList.class.getName(), next.getComponent().getClassName());
		// The captured intent is reopened, so its extras decide what the second instance shows;
		// the title and a non-empty list confirm it shows releases.
		ReleaseAndSourceList releases = open(ReleaseAndSourceList.class, next);
		assertEquals("Browse Releases from Source", releases.getTitle().toString());
		assertTrue(((ListView) releases.findViewById(R.id.listview)).getAdapter().getCount() > 0);
	}

	@Test
	public void savedReadingItemOpensWithItsText() throws Exception {
		// Writing the file before the list opens gives the list exactly this item at position 0.
		ExportImport.writeTextFile(StockConstants.readingListPath, "Saved item", "<p>Offline text</p>");
		ReadingList list = open(ReadingList.class, new Intent());
		list.getListView().performItemClick(null, 0, 0);
		ReadingListWebview page = open(ReadingListWebview.class, shadowOf(list).getNextStartedActivity());
		List<String> texts = new java.util.ArrayList<>();
		// collectTexts also takes the HTML last loaded into a visible WebView, stripped by Jsoup,
		// so finding "Offline text" shows the saved body reached the page.
		Launcher.collectTexts(page.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.toString().contains("Offline text"));
	}

	@Test
	public void blogWebsiteMenuOpensTheShownBlogsSite() throws Exception {
		PersonalFinanceBlogs blogs = open(PersonalFinanceBlogs.class, new Intent());
		ViewPager pager = blogs.findViewById(R.id.viewpager);
		// Moving to the second blog means the website menu has to follow the current page and not
		// the first.
		pager.setCurrentItem(1);
		shadowOf(blogs).clickMenuItem(R.id.website);
		Intent view = shadowOf(blogs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The expected URL is the third semicolon-separated field of feed entry 1, the same index
		// as the pager's current item.
		assertEquals(Uri.parse(MarketLists.blogFeeds[1].split(";")[2]), view.getData());
	}
}
