package com.android.stock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The README's start command: hosts the app under Robolectric the way Android would start it and
 * reports what the screen shows. Not a test (surefire runs it only when named with -Dtest=Launcher).
 *
 * -Dlaunch=com.android.stock.StockQuote (default) starts that activity from the launcher intent;
 * -Dextras=key=value,... adds string extras; -Dlaunch=widget:CLASS sends a home-screen widget its
 * update; -Dlaunch=broadcast:CLASS delivers a broadcast to a receiver (an alarm). -Dscreenshot=FILE
 * names the PNG (default target/screenshot.png); -Dwait=SECONDS lets background work run.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@SuppressWarnings("unchecked")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		StubServer.start(new File(System.getProperty("stub.data", "stubs/data")));
		String launch = System.getProperty("launch", StockQuote.class.getName());
		Context context = RuntimeEnvironment.getApplication();
		if (launch.startsWith("widget:") || launch.startsWith("broadcast:")) {
			Class<?> receiver = Class.forName(launch.substring(launch.indexOf(':') + 1));
			Intent intent = new Intent(context, receiver);
			if (launch.startsWith("widget:")) {
				int id = shadowOf(AppWidgetManager.getInstance(context)).createWidget((Class<? extends android.appwidget.AppWidgetProvider>) receiver, R.layout.widget);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
			}
			addExtras(intent);
			context.sendBroadcast(intent);
			settle();
			System.out.println("Delivered " + intent);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (launch.equals(StockQuote.class.getName())) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setComponent(new ComponentName(context, launch));
		addExtras(intent);
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launch), intent).setup().get();
		settle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (activity.isFinishing() && next != null) {
			// The launcher hands on to another screen (the new homepage): host that one too.
			activity = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
			settle();
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		for (String text : texts) {
			System.out.println("  " + text);
		}
		File png = new File(System.getProperty("screenshot", "target/screenshot.png"));
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void addExtras(Intent intent) {
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	/** Runs the main looper while background tasks finish, for -Dwait seconds (default 5). */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 5);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible TextViews, and the text of the page each visible WebView shows. */
	static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		} else if (view instanceof WebView) {
			String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
					? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data
					: shadowOf((WebView) view).getLastLoadData() != null ? shadowOf((WebView) view).getLastLoadData().data : null;
			if (html != null) {
				texts.add("[page] " + Jsoup.parse(html).text());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
