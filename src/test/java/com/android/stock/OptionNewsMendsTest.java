package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.stock.news.MainNews;
import com.android.stock.news.NewsSitesExpandableList;
import com.android.stock.news.WebSiteList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** The about screen's feedback mail, the news web sites after their edit screen, and option positions. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionNewsMendsTest {

	@Before
	public void startServers() {
		StubServer.start();
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void feedbackMailNamesAppVersion() throws Exception {
		StockQuote home = Screens.launch();
		Screens.drawer(home, R.id.about);
		AboutUs about = Screens.follow(home, AboutUs.class);
		Screens.clickRow(about, "Send us feedback");
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("v1.0 Stock Quote", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void webSiteOpensAfterEditScreen() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).news();
		MainNews news = Screens.follow(home, MainNews.class);
		shadowOf(news).clickMenuItem(R.id.website);
		WebSiteList sites = Screens.follow(news, WebSiteList.class);
		shadowOf(sites).clickMenuItem(1);
		NewsSitesExpandableList edit = Screens.follow(sites, NewsSitesExpandableList.class);
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.returnResult(sites, edit);
		WebSiteList reloaded = Screens.follow(sites, WebSiteList.class);
		Screens.clickRow(reloaded, "Bloomberg");
		Intent view = shadowOf(reloaded).getNextStartedActivity();
		assertEquals("http://www.bloomberg.com/", view.getDataString());
	}
}
