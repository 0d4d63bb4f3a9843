package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Starts screens the way the app's own callers do and reads what they show (for the screen tests). */
public final class Screens {

	private Screens() {
	}

	static final ZoneId NEW_YORK = ZoneId.of("America/New_York");

	/**
	 * A date of stubs/data as the stand-in serves it on the day the test runs: the data's last bar
	 * (2026-12-15) moves forward by whole weeks into the seven days before today, and every date
	 * with it.
	 */
	static LocalDate served(String dataDate) {
		long days = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 15), LocalDate.now(NEW_YORK));
		return LocalDate.parse(dataDate).plusWeeks(Math.floorDiv(days - 1, 7));
	}

	/**
	 * The bars the stand-in's chart API serves for a symbol and query (range or period1/period2, and
	 * interval), oldest first, by New York date: {open, high, low, close, adjusted close}.
	 */
	static TreeMap<LocalDate, double[]> servedBars(String symbol, String query) throws Exception {
		String body;
		try (InputStream in = new URL("http://query1.finance.yahoo.com/v8/finance/chart/" + symbol + "?" + query).openStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JSONObject result = new JSONObject(body).getJSONObject("chart").getJSONArray("result").getJSONObject(0);
		JSONArray time = result.getJSONArray("timestamp");
		JSONObject quote = result.getJSONObject("indicators").getJSONArray("quote").getJSONObject(0);
		JSONArray adj = result.getJSONObject("indicators").getJSONArray("adjclose").getJSONObject(0).getJSONArray("adjclose");
		TreeMap<LocalDate, double[]> bars = new TreeMap<>();
		for (int i = 0; i < time.length(); i++) {
			bars.put(Instant.ofEpochSecond(time.getLong(i)).atZone(NEW_YORK).toLocalDate(), new double[] {
					quote.getJSONArray("open").getDouble(i), quote.getJSONArray("high").getDouble(i),
					quote.getJSONArray("low").getDouble(i), quote.getJSONArray("close").getDouble(i), adj.getDouble(i)});
		}
		return bars;
	}

	/**
	 * The first day of the month the history screen shows bars for: the month of the last bar, or the
	 * one before it (the pager shows both) if the last bar is its only one.
	 */
	static LocalDate historyMonth(TreeMap<LocalDate, double[]> bars) {
		LocalDate month = bars.lastKey().withDayOfMonth(1);
		return bars.ceilingKey(month).equals(bars.lastKey()) ? month.minusMonths(1) : month;
	}

	/** The history calendar's cell of a day: its close, change and percent against the close before, high and low. */
	static String historyCell(TreeMap<LocalDate, double[]> bars, LocalDate day) {
		double[] bar = bars.get(day);
		double previous = bars.lowerEntry(day).getValue()[3];
		return "\n" + day.getDayOfMonth() + "\n" + QuoteUtils.formatCurrencyValue(bar[3]) + "\n" + QuoteUtils.formatCurrencyValue(bar[3] - previous) + "\n"
				+ QuoteUtils.formatCurrencyValue((bar[3] - previous) * 100 / previous) + "%\nh:" + QuoteUtils.formatCurrencyValue(bar[1]) + "\nl:" + QuoteUtils.formatCurrencyValue(bar[2]) + "\n";
	}

	/**
	 * The E-mini S&P 500 contracts of the app's table from the first one whose last trading day is
	 * after today, as "ESH27.CME,3-19-2027".
	 */
	static List<String> upcomingEsContracts() {
		List<String> upcoming = new ArrayList<>();
		for (String contract : FuturesContracts.ES_CONTRACTS) {
			if (!upcoming.isEmpty() || LocalDate.parse(contract.split(",")[1], DateTimeFormatter.ofPattern("M-d-yyyy")).isAfter(LocalDate.now())) {
				upcoming.add(contract);
			}
		}
		return upcoming;
	}

	/** The IBM option contract of the data's nearest expiry (2026-12-18) as served, e.g. "IBM261218C00290000" for "C00290000". */
	static String ibmContract(String typeAndStrike) {
		return "IBM" + served("2026-12-18").format(DateTimeFormatter.ofPattern("yyMMdd")) + typeAndStrike;
	}

	/** Starts the launcher from the launcher intent and lets its first load finish. */
	static StockQuote launch() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StockQuote.class);
		StockQuote activity = Robolectric.buildActivity(StockQuote.class, intent).setup().get();
		Launcher.settle();
		return activity;
	}

	/** The JS bridge the launcher's portfolio page calls as window.quote. */
	static StockQuote.JsBridge bridge(StockQuote activity) {
		return (StockQuote.JsBridge) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface("quote");
	}

	/** Picks an item of the launcher's navigation drawer. */
	static void drawer(StockQuote activity, int itemId) {
		((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
	}

	/** The text of the launcher's portfolio page. */
	static String table(StockQuote activity) {
		return texts(activity.findViewById(R.id.webview));
	}

	/**
	 * Lets posted work run, then starts the screen the activity asked for last, with the intent
	 * it built, and lets that screen load.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
		Launcher.settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("nothing started from " + from.getClass().getSimpleName(), next != null);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		Launcher.settle();
		return activity;
	}

	/** Hands the result the finished child set back to the screen that started it for a result. */
	static void returnResult(Activity parent, Activity child) throws InterruptedException {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Launcher.settle();
	}

	/** The visible texts of the screen, one a line (a WebView's page as its text). */
	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static String texts(View view) {
		List<String> texts = new ArrayList<>();
		Launcher.collectTexts(view, texts);
		return String.join("\n", texts);
	}

	/** The first visible view showing exactly this text. */
	static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view (a button) showing this text. */
	static void click(Activity activity, String text) {
		View view = withText(activity.getWindow().getDecorView(), text);
		assertTrue("no view shows \"" + text + "\" in\n" + texts(activity), view != null);
		view.performClick();
	}

	/** Taps the list row that shows this text, through the list's own item click (or the row's click). */
	static void clickRow(Activity activity, String text) {
		assertTrue("no row shows \"" + text + "\" in\n" + texts(activity), clickRow(activity.getWindow().getDecorView(), text));
	}

	private static boolean clickRow(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (withText(row, text) != null) {
					int position = list.getPositionForView(row);
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
					return true;
				}
			}
			return false;
		}
		if (view instanceof RecyclerView) {
			for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
				View row = ((RecyclerView) view).getChildAt(i);
				if (withText(row, text) != null) {
					return row.performClick();
				}
			}
			return false;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickRow(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Robolectric's own TabHost stand-in keeps tab specs without building the tab indicators; this
	 * one lets the framework's TabHost run, so a screen can style its tabs as on a device.
	 */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	/**
	 * Robolectric cannot start activities inside a LocalActivityManager (tab content given as an
	 * intent); this hosts each such activity as Robolectric would start it and hands its window to
	 * the tab.
	 */
	@Implements(LocalActivityManager.class)
	public static class HostedTabActivities {
		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).create().start().resume().get().getWindow();
		}
	}
}
