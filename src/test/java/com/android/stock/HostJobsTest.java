package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.android.internal.widget.IRemoteViewsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The jobs Android's host starts rather than the launcher: home-screen widgets (placed, configured and
 * updated the way the widget host does it), the price-alert alarm and its worker, and the PIN lock.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HostJobsTest {

	private static final String ANDROID = "http://schemas.android.com/apk/res/android";

	private final Context context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);

	@Before
	public void startServers() {
		StubServer.start();
	}

	/** The provider's info as the widget service reads it: its manifest entry's android.appwidget.provider XML. */
	private AppWidgetProviderInfo providerInfo(Class<? extends AppWidgetProvider> provider) throws Exception {
		ComponentName component = new ComponentName(context, provider);
		XmlResourceParser parser = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
				.loadXmlMetaData(context.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = component;
		info.initialLayout = parser.getAttributeResourceValue(ANDROID, "initialLayout", 0);
		String configure = parser.getAttributeValue(ANDROID, "configure");
		info.configure = configure == null ? null : new ComponentName(context, configure);
		TypedArray size = context.getResources().obtainAttributes(parser, new int[] {android.R.attr.minWidth});
		info.minWidth = size.getDimensionPixelSize(0, 0);
		size.recycle();
		return info;
	}

	/**
	 * Places the widget on the home screen: the first one of its provider enables the provider, then it
	 * shows its initial layout and gets its provider info bound. Returns its id.
	 */
	private int place(AppWidgetProviderInfo info) {
		ShadowAppWidgetManager host = shadowOf(widgets);
		if (widgets.getAppWidgetIds(info.provider).length == 0) {
			deliver(info, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		}
		// The host applies every update inside its AppWidgetHostView; Robolectric reapplies an update of the
		// same layout to a view without that parent, which drops list adapters, so each update is applied anew.
		host.setAlwaysRecreateViewsDuringUpdate(true);
		int id = host.createWidget(classOf(info.provider).asSubclass(AppWidgetProvider.class), info.initialLayout);
		host.addBoundWidget(id, info);
		return id;
	}

	/**
	 * Sends the provider a broadcast the way the host does: explicitly, so it reaches a new instance of
	 * that one receiver (Robolectric's sendBroadcast also hands it to every other receiver whose filter
	 * lists the action).
	 */
	private void deliver(AppWidgetProviderInfo info, Intent intent) {
		ReflectionHelpers.callConstructor(classOf(info.provider).asSubclass(AppWidgetProvider.class))
				.onReceive(context, intent.setComponent(info.provider));
	}

	/** Starts the provider's configure activity the way the host does, with the new widget's id. */
	private Activity configure(AppWidgetProviderInfo info, int id) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		@SuppressWarnings("unchecked")
		Class<Activity> activity = (Class<Activity>) classOf(info.configure);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Presses the configure screen's Save and checks it hands the widget back to the host. */
	private void save(Activity configure, int id) throws InterruptedException {
		configure.findViewById(R.id.save_button).performClick();
		Launcher.settle();
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	/**
	 * The host after a restart: the widget is bound but shows nothing until its provider answers the
	 * APPWIDGET_UPDATE the host sends. Returns the widget's view after the update.
	 */
	private View update(AppWidgetProviderInfo info, int id) throws InterruptedException {
		shadowOf(widgets).addBoundWidget(id, info);
		deliver(info, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		Launcher.settle();
		View view = shadowOf(widgets).getViewFor(id);
		assertNotNull("the provider drew nothing on APPWIDGET_UPDATE", view);
		return view;
	}

	private static String text(View root, int id) {
		return String.valueOf(((TextView) root.findViewById(id)).getText());
	}

	private static Class<?> classOf(ComponentName component) {
		try {
			return Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The rows of a list widget as the host gets them: its list binds the RemoteViewsService that the
	 * remote adapter's intent names, calls onDataSetChanged on that first bind, then asks for each row.
	 */
	private List<String> listRows(View widget, int listId) throws Exception {
		Object adapter = ReflectionHelpers.getField(widget.findViewById(listId), "mRemoteAdapter");
		assertNotNull("the list has no remote adapter", adapter);
		Intent intent = ReflectionHelpers.getField(adapter, "mIntent");
		Class<? extends RemoteViewsService> service = classOf(intent.getComponent()).asSubclass(RemoteViewsService.class);
		IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(
				Robolectric.buildService(service, intent).create().get().onBind(intent));
		factory.onDataSetChanged();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < factory.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			Launcher.collectTexts(factory.getViewAt(i).apply(context, new FrameLayout(context)), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	@Test
	public void singleQuoteWidgetsShowTheSymbolChosenOnTheirConfigureScreen() throws Exception {
		for (Class<? extends AppWidgetProvider> provider : List.of(WidgetProvider.class, WidgetProvider1x1.class)) {
			AppWidgetProviderInfo info = providerInfo(provider);
			int id = place(info);
			Activity configure = configure(info, id);
			((EditText) configure.findViewById(R.id.appwidget_symbol)).setText("IBM");
			save(configure, id);
			assertEquals(provider.getSimpleName(), "313.36", text(shadowOf(widgets).getViewFor(id), R.id.widget_price));
			View view = update(info, id);
			assertEquals(provider.getSimpleName(), "IBM", text(view, R.id.widget_symbol));
			assertEquals(provider.getSimpleName(), "313.36", text(view, R.id.widget_price));
			assertEquals(provider.getSimpleName(), "5.08", text(view, R.id.widget_change));
		}
	}

	@Test
	public void currencyTabPutsThePairRateOnTheWidget() throws Exception {
		AppWidgetProviderInfo info = providerInfo(WidgetProvider.class);
		int id = place(info);
		Activity configure = configure(info, id);
		((TabHost) configure.findViewById(R.id.tabhost)).setCurrentTab(1);
		save(configure, id);
		View view = update(info, id);
		assertEquals("EUR-USD", text(view, R.id.widget_symbol));
		assertEquals(1.0966, Double.parseDouble(text(view, R.id.widget_price)), 0.005);
	}

	@Test
	public void largeWidgetPagesThroughThePortfolioQuotes() throws Exception {
		AppWidgetProviderInfo info = providerInfo(WidgetProviderLarge.class);
		int id = place(info);
		save(configure(info, id), id);
		View view = update(info, id);
		assertEquals("My Portfolio", text(view, R.id.text11));
		assertEquals("GOOGL", text(view, R.id.text21));
		assertEquals("240.86", text(view, R.id.text22));
		assertTrue(text(view, R.id.widget_time), text(view, R.id.widget_time).endsWith("page (1/2)"));
		view.findViewById(R.id.widget_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		view = shadowOf(widgets).getViewFor(id);
		assertEquals("IBM", text(view, R.id.text31));
		assertEquals("313.36", text(view, R.id.text32));
		assertTrue(text(view, R.id.widget_time), text(view, R.id.widget_time).endsWith("page (2/2)"));
	}

	@Test
	public void listWidgetsServeTheirRowsFromTheirService() throws Exception {
		AppWidgetProviderInfo clock = providerInfo(WidgetProviderStockClock.class);
		int clockId = place(clock);
		save(configure(clock, clockId), clockId);
		View view = update(clock, clockId);
		assertEquals("My Portfolio", text(view, R.id.widget_title));
		List<String> quotes = listRows(view, R.id.stocks);
		assertEquals(7, quotes.size());
		assertTrue(quotes.get(6), quotes.get(6).startsWith("IBM | 313.36 | 5.08"));

		AppWidgetProviderInfo news = providerInfo(WidgetNews.class);
		assertEquals(null, news.configure);
		int newsId = place(news);
		List<String> items = listRows(update(news, newsId), R.id.newsList);
		assertTrue(items.get(0), items.get(0).startsWith("Stocks close higher as technology shares lead the Nasdaq | "));
	}

	/**
	 * The alert check runs only in New York trading hours, read from the wall clock; these pin that
	 * clock's answer to "open" so the alert tests give the same result at any hour.
	 */
	@Implements(ThemeHelper.class)
	public static class MarketOpen {
		@Implementation
		protected static boolean isMarketOpen() {
			return true;
		}
	}

	@Implements(StockAlertsServiceNew.class)
	public static class ExchangeOpen {
		@Implementation
		protected static boolean isMarketOpen(String exchange) {
			return true;
		}
	}

	/**
	 * Adds an alert on StockQuoteAlertNew (symbol, "Price", the condition, the value), then fires the
	 * alarm it arms as AlarmManager would and lets the receiver and its work run. Returns the
	 * notifications posted.
	 */
	private List<Notification> alertAfterAlarm(String symbol, String condition, String value) throws Exception {
		// The app runs in its default process, whose start creates the manifest's providers: androidx.startup's
		// initializes WorkManager, which then runs work in that process. Each test is a new process, so the
		// singletons the last one left go first.
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
		ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
		ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
		ShadowApplication.setProcessName(context.getApplicationInfo().processName);
		Robolectric.setupContentProvider(InitializationProvider.class);
		StockQuoteAlertNew screen = Robolectric.buildActivity(StockQuoteAlertNew.class).setup().get();
		((EditText) screen.findViewById(R.id.alertSymbolInput)).setText(symbol);
		((Spinner) screen.findViewById(R.id.alertConditionSpinner)).setSelection(List.of(StockQuoteAlertNew.CONDITIONS).indexOf(condition));
		((EditText) screen.findViewById(R.id.alertValueInput)).setText(value);
		screen.findViewById(R.id.alertSaveButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView alerts = screen.findViewById(R.id.alertList);
		assertEquals(1, alerts.getAdapter().getCount());

		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull("no alarm armed", alarm);
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
		assertEquals(StockAlertsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		alarm.operation.send();
		Launcher.settle();
		return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	@Config(shadows = {MarketOpen.class, ExchangeOpen.class})
	public void priceAlertAlarmPostsANotificationNamingTheSymbol() throws Exception {
		List<Notification> posted = alertAfterAlarm("IBM", ">=", "300");
		assertEquals(1, posted.size());
		String text = posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("IBM price = 313.36"));
	}

	@Test
	@Config(shadows = {MarketOpen.class, ExchangeOpen.class})
	public void priceAlertWhoseConditionIsNotMetPostsNothing() throws Exception {
		assertEquals(0, alertAfterAlarm("IBM", "<=", "100").size());
	}

	/** Saves a PIN on PinSetup, then starts the app from the launcher; returns it with its PIN dialog up. */
	private StockQuote launchLocked(String pin) throws Exception {
		PinSetup setup = Robolectric.buildActivity(PinSetup.class).setup().get();
		((CheckBox) setup.findViewById(R.id.enablePin)).setChecked(true);
		((EditText) setup.findViewById(R.id.pinInput)).setText(pin);
		((EditText) setup.findViewById(R.id.confirmInput)).setText(pin);
		setup.findViewById(R.id.save).performClick();
		assertTrue(setup.isFinishing());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, StockQuote.class);
		StockQuote app = Robolectric.buildActivity(StockQuote.class, intent).setup().get();
		Launcher.settle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PinLockDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, app.findViewById(R.id.webview).getVisibility());
		return app;
	}

	private static void enterPin(String pin) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pinInput)).setText(pin);
		dialog.findViewById(R.id.unlock).performClick();
		Launcher.settle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rightPinLetsTheAppOn() throws Exception {
		StockQuote app = launchLocked("2468");
		enterPin("2468");
		assertFalse(app.isFinishing());
		assertEquals(View.VISIBLE, app.findViewById(R.id.webview).getVisibility());
	}

	@Test
	public void wrongPinClosesTheApp() throws Exception {
		StockQuote app = launchLocked("2468");
		enterPin("1357");
		assertTrue(app.isFinishing());
		assertEquals(View.GONE, app.findViewById(R.id.webview).getVisibility());
	}
}
