/*
 * Checks one screen, service or widget behaviour per test against the stub server's data, each
 * time driving the real activity, service, adapter or widget provider through Robolectric. Every
 * test starts from the @Before step, and most seed the shared preferences file before building the
 * component, because the components read their symbols, alerts and pairs from it. The looper runs
 * paused, so after a build or click a test calls Launcher.settle to let posted work finish before
 * it reads a view, preference or scheduled alarm.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.defaults.NewsAdapter;
import app.defaults.NewsViewHolder;
import stubserver.StubServer;

/** Plain slips mended in place, each through the screen, service or widget that shows it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SlipMendsTest {

	/**
	 * Application context every test uses to build intents and reach system services such as the
	 * alarm and notification managers.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Preferences file the app's screens read their lists from; tests write keys here with commit,
	 * which writes synchronously, so the values are in place before the component is built.
	 */
	private final SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

	@Before
	public void startServers() {
		// The server comes up before the refresh so whatever the refresh requests has something to
		// answer it.
		StubServer.start();
		HttpHelper.refreshCookieAndCrumb(context, true);
	}

	// S2, S14: the alert check reads the price column and can post its notification
	@Test
	public void priceAlertFiresAtQuotedPrice() throws Exception {
		// The stub data quotes IBM at 313.36, above the 300 threshold with the above-check
		// switched on, so the check should record a message and post one notification.
		prefs.edit().putString("ALERT_SYMBOLS", "IBM").putString("ALERT_SYMBOLS_CHECKBOX_ABOVE_IBM", "YES")
				.putString("ALERT_SYMBOLS_ABOVE_IBM", "300").commit();
		// Only onCreate is run; the check's result is read back from preferences and the
		// notification manager, not from a return value.
		Robolectric.buildService(StockAlertsService.class).create();
		// Polls the message key every 50 ms for up to 200 rounds, about 10 seconds, because the
		// result appears after create returns; on timeout the default "" makes the assertion below
		// fail.
		for (int i = 0; i < 200 && prefs.getString("ALERT_SYMBOLS_MSG_IBM", null) == null; i++) {
			Thread.sleep(50);
		}
		assertTrue(prefs.getString("ALERT_SYMBOLS_MSG_IBM", "").startsWith("Above alert price was reached at 313.36"));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification: a second post or none both fail here.
		assertEquals(1, shadowOf(nm).size());
	}

	// S2, S14: the alerts screen opens and each row shows the symbol's price
	@Test
	public void priceAlertsScreenShowsPrice() throws Exception {
		// Only the symbol list is set, with no thresholds, so the row's price comes from the quote
		// alone.
		prefs.edit().putString("ALERT_SYMBOLS", "IBM").commit();
		StockPriceAlerts activity = Robolectric.buildActivity(StockPriceAlerts.class).setup().get();
		Launcher.settle();
		ListView list = activity.findViewById(android.R.id.list);
		// Row 0 is built straight from the adapter instead of read from the list's children, so
		// the check does not depend on the list having laid out rows.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("313.36", ((TextView) row.findViewById(R.id.text2)).getText().toString());
	}

	// S14: enabling the stock-clock widget schedules its clock tick with a PendingIntent Android 12+
	// accepts (one that names FLAG_IMMUTABLE or FLAG_MUTABLE; Robolectric does not enforce that itself)
	@Test
	public void stockClockEnableSchedulesTick() {
		Intent enabled = new Intent(context, WidgetProviderStockClock.class).setAction(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
		// onReceive is called directly with the enabled action, so no broadcast delivery is
		// involved and the alarm is already scheduled when the next line reads it.
		new WidgetProviderStockClock().onReceive(context, enabled);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent tick = shadowOf(am).getNextScheduledAlarm().operation;
		// Either flag passes; a PendingIntent built with neither leaves both bits zero and fails.
		assertTrue((shadowOf(tick).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
	}

	// S5: choosing Bitcoin in the widget's futures tab lists Bitcoin contracts
	@Test
	public void widgetFuturesBitcoinListsContracts() throws Exception {
		Intent intent = new Intent(context, WidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		WidgetConfigure activity = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
		Spinner products = activity.findViewById(R.id.futureProductSpinner);
		// productIndex turns the name into its spinner position, so the test does not depend on
		// the product order; the settle that follows lets the selection's callback fill the
		// expiration spinner.
		products.setSelection(FuturesContracts.productIndex("Bitcoin"));
		Launcher.settle();
		Spinner expirations = activity.findViewById(R.id.futureExpirationSpinner);
		// Only the first entry's BTC prefix is checked, so the list length and exact contract
		// codes may change with the date.
		assertTrue(expirations.getAdapter().getItem(0).toString().startsWith("BTC"));
	}

	// S15: saving the widget sets its repeating update on the clock its start time is read from
	@Test
	public void widgetSaveUsesElapsedClock() throws Exception {
		// A real widget id is created and given provider info, so the save step has a registered
		// widget to update.
		int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget(WidgetProvider.class, R.layout.widget);
		shadowOf(AppWidgetManager.getInstance(context)).putWidgetInfo(id, new AppWidgetProviderInfo());
		Intent intent = new Intent(context, WidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigure activity = Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get();
		activity.findViewById(R.id.save_button).performClick();
		Launcher.settle();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The next alarm must be on the elapsed-realtime clock; an RTC or wall-clock type fails
		// here.
		assertEquals(AlarmManager.ELAPSED_REALTIME, shadowOf(am).getNextScheduledAlarm().getType());
	}

	// S6: the option editor offers an expiry that has not passed
	@Test
	public void optionEditorOffersComingExpiry() throws Exception {
		// No intent extras are given, so the expiry on the button is the editor's default choice.
		OptionsEdit activity = Robolectric.buildActivity(OptionsEdit.class).setup().get();
		String expiry = ((Button) activity.findViewById(R.id.optionExpirationDate)).getText().toString();
		// The button text must be in yyyy-MM-dd form; any other form throws ParseException and
		// fails the test.
		Date date = new SimpleDateFormat("yyyy-MM-dd").parse(expiry);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		assertEquals(Calendar.FRIDAY, cal.get(Calendar.DAY_OF_WEEK));
		// Comparing yyyy-MM-dd strings orders them as dates, so an expiry today passes and any
		// earlier date fails.
		assertTrue(expiry.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0);
	}

	// S7: the annualized return counts a month as a twelfth of a year
	@Test
	public void dividendCalculatorAnnualizesOverMonths() throws Exception {
		// Ten shares bought at 100 on 2020-03-15 and sold at 121 on 2021-05-10, so sale over cost
		// is 1210 / 1000 = 1.21.
		StockDividendCalculator activity = Robolectric.buildActivity(StockDividendCalculator.class).setup().get();
		((TextView) activity.findViewById(R.id.symbolInput)).setText("AMZN");
		((TextView) activity.findViewById(R.id.sharesPurchasedInput)).setText("10");
		((TextView) activity.findViewById(R.id.purchasedPriceInput)).setText("100");
		((TextView) activity.findViewById(R.id.soldPriceInput)).setText("121");
		((TextView) activity.findViewById(R.id.purchaseYear)).setText("2020");
		((TextView) activity.findViewById(R.id.purchaseMonth)).setText("03");
		((TextView) activity.findViewById(R.id.purchaseDay)).setText("15");
		((TextView) activity.findViewById(R.id.soldYear)).setText("2021");
		((TextView) activity.findViewById(R.id.soldMonth)).setText("05");
		((TextView) activity.findViewById(R.id.soldDay)).setText("10");
		activity.findViewById(R.id.calc).performClick();
		Launcher.settle();
		// From 2020-03-15 one year reaches 2021-03-15, one month 2021-04-15, and the 15 days left
		// in April plus 10 in May make 25; the years then come to (365 + 30.42 + 25) / 365 ≈
		// 1.1518, and 1.21 raised to 1 / 1.1518 is about 1.1800, giving 18.00%.
		assertEquals("1y 1m 25d", ((TextView) activity.findViewById(R.id.holdingPeriodResult)).getText().toString());
		// 1.21 over (365 + 365/12 + 25) / 365 years
		assertEquals("18.00%", ((TextView) activity.findViewById(R.id.annualizedReturnResult)).getText().toString());
	}

	// S9: on a large screen the converter's chart gets the large height
	@Test
	@Config(qualifiers = "xlarge")
	public void converterChartTallOnLargeScreen() throws Exception {
		// The xlarge qualifier on this test makes the resources resolve as on a large screen.
		CurrencyTabs activity = Robolectric.buildActivity(CurrencyTabs.class).setup().get();
		Launcher.settle();
		WebView chart = activity.findViewById(R.id.exChart);
		// The chart is loaded as an HTML string, so the height is looked up in the last data
		// passed to loadDataWithBaseURL, spacing included.
		assertTrue(shadowOf(chart).getLastLoadDataWithBaseURL().data.contains("\"height\": 500"));
	}

	// S11: a news row without a description hides the description line
	@Test
	public void newsRowWithoutDescriptionHidesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("title", "Title only");
		// A single space counts as no description: the blank value must still hide the line.
		item.put("description", " ");
		items.add(item);
		NewsAdapter adapter = new NewsAdapter(items);
		FrameLayout parent = new FrameLayout(activity);
		// The holder is created and bound by hand, outside any RecyclerView, so only the adapter's
		// own bind step decides the visibility.
		NewsViewHolder holder = adapter.createViewHolder(parent, 0);
		adapter.bindViewHolder(holder, 0);
		assertEquals(View.GONE, holder.itemView.findViewById(R.id.text2).getVisibility());
	}

	// S18: an escaped entity in a message stays as written ("&amp;lt;" shows "&lt;")
	@Test
	public void messageEntitiesDecodeOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item = new HashMap<String, String>();
		// Decoding once turns &amp;lt; into &lt;, &lt;c&gt; into <c> and &amp; into &; a second
		// pass would turn &lt;b&gt; into <b>.
		item.put("text", "a &amp;lt;b&amp;gt; &lt;c&gt; &amp; d");
		items.add(item);
		// A bare FrameLayout as parent is enough for getView here; the row is read without being
		// attached to any list.
		View row = new TwitterRowAdapter(activity, R.layout.twitter_row_image, items, null).getView(0, null, new FrameLayout(activity));
		assertEquals("a &lt;b&gt; <c> & d", ((TextView) row.findViewById(R.id.text1)).getText().toString());
	}

	// S25: deleting a row after a drag deletes that row's pair
	@Test
	public void pairDeletedAfterDragIsTheTappedOne() throws Exception {
		// Three pairs in saved order; the first, EUR/USD, belongs to the holder kept below.
		prefs.edit().putString("CURRENCY_PAIRS", "EUR/USD,USD/JPY,GBP/USD").commit();
		ForexCurrencyPairEdit activity = Robolectric.buildActivity(ForexCurrencyPairEdit.class).setup().get();
		Launcher.settle();
		RecyclerView list = activity.findViewById(R.id.my_recycler_view);
		// The holder is taken before the move, so after onItemMove(0, 1) it sits at position 1
		// while still showing EUR/USD.
		PairAdapter.PairViewHolder first = (PairAdapter.PairViewHolder) list.findViewHolderForAdapterPosition(0);
		((PairAdapter) list.getAdapter()).onItemMove(0, 1);
		Launcher.settle();
		// Deleting through that holder must remove EUR/USD, the pair it shows; removing whatever
		// now sits at its old position 0 would drop USD/JPY instead.
		first.deleteButton.performClick();
		assertEquals("USD/JPY,GBP/USD", prefs.getString("CURRENCY_PAIRS", ""));
	}

	// S27: the Dividends menu item opens the visible tab's symbol
	@Test
	public void dividendMenuUsesVisibleTab() throws Exception {
		// The intent names MSFT, but the pager shows the My Portfolio list's symbols, so the menu
		// must follow the page on screen rather than this extra.
		Intent intent = new Intent(context, QuoteDetails.class).putExtra("title", "My Portfolio").putExtra("symbol", "MSFT");
		QuoteDetails activity = Robolectric.buildActivity(QuoteDetails.class, intent).setup().get();
		Launcher.settle();
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(activity).clickMenuItem(R.id.dividend);
		// The started intent must carry AMZN, the symbol on page 2, not the MSFT the screen was
		// opened with.
		assertEquals("AMZN", shadowOf(activity).getNextStartedActivity().getStringExtra("symbol"));
	}
}
