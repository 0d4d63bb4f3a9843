/*
 * Covers the about screen's feedback mail, the news web-site list after its edit screen returns,
 * and adding and editing option positions. Screen tests start the stub server, refresh the cookie
 * and crumb, launch the home screen and move between activities with the Screens helpers, handing
 * results back with Screens.returnResult. One test skips the screens and calls the report loader
 * directly on a newly created database. Both option-entry tests start from addOption, which opens
 * a new position with IBM typed in.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.database.StockDatabase;
import app.database.StockReportLoader;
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
		// The started intent wraps the mail intent under EXTRA_INTENT, as an Intent.createChooser
		// intent does, so the subject is read from the inner intent.
		Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("v1.0 Stock Quote", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/** The option report reads its rows from the database that a fresh install creates on first open. */
	@Test
	public void optionReportOpensOnAFreshInstall() {
		List<Map<String, String>> rows = new ArrayList<>();
		// An empty result string with no rows means the report loads with nothing to show instead
		// of failing on the new database.
		assertEquals("", StockReportLoader.fillReport(new StockDatabase(RuntimeEnvironment.getApplication()), null, rows));
		assertTrue(rows.isEmpty());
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
		// The back key goes through onKeyDown so the edit screen's own back handling runs before
		// returnResult passes its outcome to sites.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.returnResult(sites, edit);
		// After the edit screen returns, the site list starts a new WebSiteList, and that is the
		// one whose row is clicked.
		WebSiteList reloaded = Screens.follow(sites, WebSiteList.class);
		Screens.clickRow(reloaded, "Bloomberg");
		Intent view = shadowOf(reloaded).getNextStartedActivity();
		assertEquals("http://www.bloomberg.com/", view.getDataString());
	}

	/**
	 * Clicks the control labelled "Add", follows to the edit screen and types IBM; the caller
	 * still has to pick a contract and fill in the other fields.
	 */
	private static OptionsEdit addOption(OptionList options) throws InterruptedException {
		Screens.click(options, "Add");
		OptionsEdit edit = Screens.follow(options, OptionsEdit.class);
		((EditText) edit.findViewById(R.id.optionSymbolInput)).setText("IBM");
		return edit;
	}

	// A strike of thousands is saved and listed without its grouping comma, and the listed
	// position opens for editing and saves without a new contract pick.
	@Test
	public void thousandsStrikeIsListedAndEdited() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.options);
		OptionList options = Screens.follow(home, OptionList.class);
		OptionsEdit edit = addOption(options);
		edit.findViewById(R.id.optionSymbol).performClick();
		OptionSymbolList contracts = Screens.follow(edit, OptionSymbolList.class);
		// The contract picked here has a strike of 290 by the same encoding the parse check at the
		// end shows, and the strike typed next replaces it with 1250.
		Screens.clickRow(contracts, Screens.ibmContract("C00290000"));
		Screens.returnResult(edit, contracts);
		((EditText) edit.findViewById(R.id.optionStrikeInput)).setText("1250");
		((EditText) edit.findViewById(R.id.optionQuantityInput)).setText("2");
		((EditText) edit.findViewById(R.id.optionPurchasePriceInput)).setText("4.00");
		edit.findViewById(R.id.optionOK).performClick();
		Screens.returnResult(options, edit);
		// The OptionList started after the save is built straight from the recorded intent so the
		// listing can be read.
		OptionList listed = Robolectric.buildActivity(OptionList.class, shadowOf(options).getNextStartedActivity()).setup().get();
		Launcher.settle();
		String texts = Screens.texts(listed);
		// The listed row reads "strike, symbol, type" and then the expiry, with 1250 shown without
		// a grouping comma.
		assertTrue(texts, texts.contains("1250, IBM, C\n" + Screens.served("2026-12-18")));
		Screens.clickRow(listed, "1250, IBM, C");
		OptionsEdit opened = Screens.follow(listed, OptionsEdit.class);
		((EditText) opened.findViewById(R.id.optionQuantityInput)).setText("3");
		opened.findViewById(R.id.optionOK).performClick();
		// Finishing shows the edit saved from the stored position alone, without picking a
		// contract again.
		assertTrue(opened.isFinishing());
		// a picked contract's strike fills the strike field without grouping
		assertEquals("1250.00", OptionUtils.parseOptionSymbol("IBM261218C01250000").get("price"));
	}

	@Test
	public void optionWithoutPickedContractIsRefused() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.options);
		OptionsEdit edit = addOption(Screens.follow(home, OptionList.class));
		((EditText) edit.findViewById(R.id.optionStrikeInput)).setText("290");
		edit.findViewById(R.id.optionOK).performClick();
		// Typing a strike is not enough: with no contract picked, the screen stays open and shows
		// the required-fields alert.
		assertFalse(edit.isFinishing());
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Please enter required fields!", shadowOf(alert).getMessage().toString());
	}
}
