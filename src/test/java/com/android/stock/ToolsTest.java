/*
 * Drives the pivot point and Fibonacci calculators the way a user reaches them: the drawer opens
 * the tool list and a row tap opens the pivot calculator, while a quoted symbol's menu opens
 * Fibonacci with that day's range. Each hop goes through Screens.follow, which starts the activity
 * the previous screen asked for and lets it load, so the tests use the same intents the app
 * builds. The stub server and cookie refresh run before every test because the launcher and quote
 * screen load data when they start.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The pivot point and Fibonacci calculators, from the drawer's tool list and from a quote's menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ToolsTest {

	@Before
	public void startServers() {
		StubServer.start();
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
	}

	/**
	 * Reaches the calculator through the drawer and tool list instead of building it directly, so
	 * a wrong intent on the way fails here.
	 */
	private static PivotPointCalculator pivotFromToolList() throws InterruptedException {
		StockQuote home = Screens.launch();
		Screens.drawer(home, R.id.stock_cal);
		ToolList tools = Screens.follow(home, ToolList.class);
		Screens.clickRow(tools, "Pivot Point Calculator");
		return Screens.follow(tools, PivotPointCalculator.class);
	}

	/**
	 * Fills the three fields and presses calculate; the settle lets posted work finish before the
	 * caller reads the list or the dialog.
	 */
	private static void enter(PivotPointCalculator pivot, String high, String low, String close) throws InterruptedException {
		((EditText) pivot.findViewById(R.id.dayHigh)).setText(high);
		((EditText) pivot.findViewById(R.id.dayLow)).setText(low);
		((EditText) pivot.findViewById(R.id.prevClose)).setText(close);
		pivot.findViewById(R.id.calc).performClick();
		Launcher.settle();
	}

	@Test
	public void pivotLevelsFromTypedHighLowClose() throws Exception {
		PivotPointCalculator pivot = pivotFromToolList();
		enter(pivot, "110", "100", "105");
		String levels = Screens.texts(pivot.findViewById(R.id.pivotList));
		// Pivot = (110 + 100 + 105) / 3 = 105; R1 = 2·105 − 100 = 110 and S1 = 2·105 − 110 = 100;
		// R2 and S2 add and subtract the range of 10, giving 115 and 95; R3 = 110 + 2·(105 − 100)
		// = 120 and S3 = 100 − 2·(110 − 105) = 90, each shown to four decimals.
		assertEquals("R3\n120.0000\nR2\n115.0000\nR1\n110.0000\nPivot Point\n105.0000\nS1\n100.0000\nS2\n95.0000\nS3\n90.0000", levels);
	}

	@Test
	public void pivotRefusesLowAboveHigh() throws Exception {
		PivotPointCalculator pivot = pivotFromToolList();
		// A low of 110 above a high of 100 must be refused before any level is worked out.
		enter(pivot, "100", "110", "105");
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Day's high value should be bigger than day's low value.", shadowOf(alert).getMessage().toString());
		// The header stays hidden, so no levels were shown for the refused input.
		assertEquals(View.GONE, pivot.findViewById(R.id.pivotHeader).getVisibility());
	}

	@Test
	public void fibonacciFromQuoteMenuUsesDayRange() throws Exception {
		StockQuote home = Screens.launch();
		((AutoCompleteTextView) home.findViewById(R.id.etGetQuote)).setText("IBM");
		home.findViewById(R.id.btGetQuote).performClick();
		QuoteDetailsOld details = Screens.follow(home, QuoteDetailsOld.class);
		shadowOf(details).clickMenuItem(R.id.fibonacci);
		FibonacciCalculator fibonacci = Screens.follow(details, FibonacciCalculator.class);
		// The title names the symbol typed on the launcher two screens back.
		assertEquals("Fibonacci - IBM", fibonacci.getTitle().toString());
		// IBM's day: high 314.11, low 309.36, a range of 4.75
		String up = Screens.texts(fibonacci.findViewById(R.id.uptrendRetracementList));
		// Uptrend levels step down from the high: 314.11 − 0.382·4.75 = 312.2955, 314.11 −
		// 0.5·4.75 = 311.7350, 314.11 − 0.618·4.75 = 311.1745.
		assertTrue(up, up.contains("38.2%\n312.2955\n50%\n311.7350\n61.8%\n311.1745"));
		String down = Screens.texts(fibonacci.findViewById(R.id.downtrendExtensionList));
		// The downtrend extension goes below the low: 309.36 − 1.618·4.75 = 301.6745.
		assertTrue(down, down.contains("161.8%\n301.6745"));
	}
}
