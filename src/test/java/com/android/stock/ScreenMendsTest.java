/*
 * Follows the launcher to the history, market performance, export/import and Dropbox screens,
 * checking what each shows, mails or writes back. The backup tests seed Tech_CASH_BALANCE as 2500,
 * back it up, overwrite it with 1, then restore or import and expect 2500 again. This shows each
 * round-trip uses the preferences file the app reads. Dialogs and toasts are read from
 * Robolectric's shadows. waitForToast polls the paused main looper while background threads post
 * their results.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import com.android.stock.dropbox.DropboxMainActivity;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.TreeMap;
import java.util.UUID;

import stubserver.StubServer;

/** History, market performance, export/import and backup screens as the launcher reaches them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreenMendsTest {

	private SharedPreferences prefs;

	@Before
	public void startServers() {
		StubServer.start();
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
		// Mode 0 is Context.MODE_PRIVATE; the same file the app and the backup screens use.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
	}

	/** The first trading day of the month changes against the last close of the month before. */
	@Test
	public void historyShowsFirstDayOfMonthAgainstPreviousMonthEnd() throws Exception {
		StockQuote home = Screens.launch();
		((AutoCompleteTextView) home.findViewById(R.id.etGetQuote)).setText("MSFT");
		home.findViewById(R.id.btGetQuote).performClick();
		QuoteDetailsOld details = Screens.follow(home, QuoteDetailsOld.class);
		Screens.click(details, "His. Prices");
		HistoricPriceNew prices = Screens.follow(details, HistoricPriceNew.class);
		String texts = Screens.texts(prices);
		TreeMap<LocalDate, double[]> bars = Screens.servedBars("MSFT", "range=max&interval=1d");
		// ceilingKey gives the first trading day on or after the month's first date, and higherKey
		// the one after it.
		LocalDate first = bars.ceilingKey(Screens.historyMonth(bars));
		assertTrue(texts, texts.contains(Screens.historyCell(bars, first)));
		assertTrue(texts, texts.contains(Screens.historyCell(bars, bars.higherKey(first))));
	}

	/** The performance page's own menu: Note explains the columns, Chart charts the loaded rows, a bar opens its periods. */
	@Test
	public void marketPerformanceMenuReachesNoteAndCharts() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.market_performance);
		SummaryMarket summary = Screens.follow(home, SummaryMarket.class);
		Toolbar toolbar = summary.findViewById(R.id.toolbar);
		// Item id 0 is Note; performIdentifierAction returns true only if the menu handled it.
		assertTrue(toolbar.getMenu().performIdentifierAction(0, 0));
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(note).getMessage().toString().startsWith("1. Monthly and Yearly performance"));
		note.dismiss();

		// Item id 1 is Chart, which charts the rows the page has loaded.
		toolbar.getMenu().performIdentifierAction(1, 0);
		ChartNewMarketSummary chart = Screens.follow(summary, ChartNewMarketSummary.class);
		HorizontalBarChart bars = chart.findViewById(R.id.chart1);
		// The chart is drawn once to an offscreen bitmap before the tap, so its bars have been
		// laid out at the view's size.
		bars.draw(new Canvas(Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// A touch at the chart's centre picks a bar there, and its detail screen receives that
		// bar's symbol as an extra.
		bars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bars.getWidth() / 2f, bars.getHeight() / 2f, 0));
		ChartNewBar periods = Screens.follow(chart, ChartNewBar.class);
		String symbol = periods.getIntent().getStringExtra("symbol");
		// The symbol must be one from the default portfolio.
		assertTrue(symbol, "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM".contains(symbol));
	}

	/** The new homepage passes no report page; Email Report still mails the portfolio. */
	@Test
	public void homepageExportEmailsReport() throws Exception {
		StockQuote launcher = Screens.launch();
		// The list view opens from the launcher's page bridge, and Export is reached from its
		// navigation drawer.
		Screens.bridge(launcher).listview();
		MainActivity home = Screens.follow(launcher, MainActivity.class);
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.export, 0);
		ExportImport export = Screens.follow(home, ExportImport.class);
		Screens.click(export, "Email Report");
		Intent email = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		// The subject is the app name, a colon and the current portfolio title.
		assertEquals(export.getString(R.string.app_name) + ":My Portfolio", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** Restore and Import Data write the preferences file the app reads, the one Back Up copies. */
	@Test
	public void exportImportRestoresBackedUpPreferences() throws Exception {
		StockQuote home = Screens.launch();
		// Seeded after launch, so Back Up copies a file that already holds 2500.
		prefs.edit().putString("Tech_CASH_BALANCE", "2500").commit();
		shadowOf(home).clickMenuItem(R.id.export);
		ExportImport export = Screens.follow(home, ExportImport.class);
		Screens.click(export, "Back Up");
		assertEquals("Back up the data successfully.", ShadowToast.getTextOfLatestToast());

		// Overwritten so that only a successful restore can bring 2500 back.
		prefs.edit().putString("Tech_CASH_BALANCE", "1").commit();
		Screens.click(export, "Restore");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the restore posted by the confirm button before the value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2500", prefs.getString("Tech_CASH_BALANCE", null));

		prefs.edit().putString("Tech_CASH_BALANCE", "1").commit();
		Screens.click(export, "Import Data");
		Intent pick = shadowOf(export).getNextStartedActivity();
		// The backup lives under stockquote in the external cache directory, named by the
		// chooser's first entry.
		File backup = new File(export.getExternalCacheDir(), "stockquote/" + chooser.getListView().getAdapter().getItem(0));
		// The picked file comes back as the activity result for the pick intent, which triggers
		// the import.
		shadowOf(export).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
		assertEquals("Import the data successfully.", ShadowToast.getTextOfLatestToast());
		assertEquals("2500", prefs.getString("Tech_CASH_BALANCE", null));

		// An empty backup, listed first, restores nothing and keeps the portfolios
		assertTrue(new File(backup.getParentFile(), "9999-12-31.xml").createNewFile());
		// The chooser is confirmed again, now with the empty file first; the failure toast and the
		// unchanged 2500 are then checked.
		Screens.click(export, "Restore");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Cannot restore the data.", ShadowToast.getTextOfLatestToast());
		assertEquals("2500", prefs.getString("Tech_CASH_BALANCE", null));
	}

	/** Dropbox's preferences-file pair uploads the file the app writes and restores into it. */
	@Test
	public void dropboxBacksUpAndRestoresPreferencesFile() throws Exception {
		// A random access token is stored with the seeded balance so the Dropbox screen has a
		// token to use.
		prefs.edit().putString("access-token", "test-" + UUID.randomUUID()).putString("Tech_CASH_BALANCE", "2500").commit();
		StockQuote home = Screens.launch();
		Screens.drawer(home, R.id.dropbox);
		DropboxMainActivity dropbox = Screens.follow(home, DropboxMainActivity.class);
		dropbox.findViewById(R.id.upload_button).performClick();
		// Upload runs off the main thread, so the test waits for its toast naming the preferences
		// file.
		waitForToast("MY_PORTFOLIO_TITLES.xml size");

		prefs.edit().putString("Tech_CASH_BALANCE", "1").commit();
		dropbox.findViewById(R.id.download_button).performClick();
		waitForToast("Download successfully!");
		// Download must restore 2500 into the same preferences file the upload sent.
		assertEquals("2500", prefs.getString("Tech_CASH_BALANCE", null));
	}

	/** Lets background work post to the main looper until the latest toast starts with the text, for at most 20 s. */
	private static void waitForToast(String start) throws InterruptedException {
		// Wall-clock deadline 20 seconds ahead, since background threads run in real time.
		long end = System.currentTimeMillis() + 20000;
		// String.valueOf turns a missing toast into "null" rather than throwing, so polling
		// continues until a matching toast appears.
		while (System.currentTimeMillis() < end && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Sleeping between idles gives background threads time to post their work.
			Thread.sleep(20);
		}
		// The final check reports the latest toast text if the deadline passed without a match.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
	}
}
