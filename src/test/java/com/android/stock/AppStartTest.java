/*
 * Starts the launcher activity under Robolectric with a paused main looper and a local server
 * started before each test. The tests check what the first screen renders, that the homepage
 * preference forwards to MainActivity, and that drawer and menu items start their screens.
 * Navigation is read from the shadow activity's queue of started intents, since no screen really
 * switches.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The launcher, the new homepage it hands on to, and screens opened from its drawer and menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStartTest {

	/**
	 * Runs before each test and ahead of launch(), because setup() already runs the launcher to
	 * resumed, and the portfolio table asserted below is filled from what this server answers.
	 */
	@Before
	public void startServers() {
		StubServer.start();
	}

	/**
	 * Builds the launcher the way the home screen starts it, with the MAIN action and LAUNCHER
	 * category, and runs it through setup(). It then waits in Launcher.settle() before returning,
	 * because with the looper paused, work the activity posted has not run yet.
	 */
	private StockQuote launch() throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), StockQuote.class);
		StockQuote activity = Robolectric.buildActivity(StockQuote.class, intent).setup().get();
		Launcher.settle();
		return activity;
	}

	@Test
	public void launcherShowsTitlePortfolioTableAndDrawer() throws Exception {
		StockQuote activity = launch();
		List<String> texts = new ArrayList<>();
		Launcher.collectTexts(activity.findViewById(R.id.toolbar), texts);
		assertTrue(texts.contains("Stock Quote"));
		WebView table = activity.findViewById(R.id.webview);
		// The table is HTML handed to the WebView, so its text is read from the shadow's last
		// loadDataWithBaseURL data rather than from rendered views.
		String page = shadowOf(table).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("My Portfolio"));
		assertTrue(page.contains("IBM") && page.contains("313.36"));
		NavigationView drawer = activity.findViewById(R.id.nav_view);
		assertNotNull(drawer.getMenu().findItem(R.id.about));
	}

	@Test
	public void newHomepageHandsOnToMainActivityPager() throws Exception {
		// THEME_INT and HOMEPAGE are committed before launch because they must already be set when
		// the launcher starts. With HOMEPAGE true, the launcher finishes and queues MainActivity,
		// as the next lines check.
		RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).edit()
				.putInt("THEME_INT", 1).putBoolean("HOMEPAGE", true).commit();
		StockQuote launcher = launch();
		assertTrue(launcher.isFinishing());
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric does not start the queued activity, so the captured intent is replayed into
		// a new MainActivity; a pager with at least one page shows the homepage was built.
		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Launcher.settle();
		ViewPager pager = home.findViewById(R.id.viewpager);
		assertTrue(pager.getAdapter().getCount() > 0);
	}

	@Test
	public void drawerAndOptionsMenuOpenTheirScreens() throws Exception {
		StockQuote activity = launch();
		NavigationView drawer = activity.findViewById(R.id.nav_view);
		// This fires the drawer item's listener as a tap would. Started intents are taken off the
		// queue one at a time, so the second getNextStartedActivity sees only the AddShares one.
		drawer.getMenu().performIdentifierAction(R.id.about, 0);
		assertEquals(AboutUs.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.add_shares);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddShares.class.getName(), next.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(AddShares.class, next).setup().get().getWindow().getDecorView());
	}
}
