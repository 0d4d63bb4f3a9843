/*
 * Exercises the portfolio and option editors end to end from the launcher against the stub server.
 * Each test launches StockQuote and moves through screens with Screens.follow. When an editor
 * finishes, Screens.returnResult hands its result back to the screen that opened it before the
 * launcher's table or the option list is read. No preferences are seeded here, so the tests rely
 * on the app's default My Portfolio, whose symbols the first test checks.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Portfolios and option positions as the launcher's menu, links and editors change them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PortfolioScreensTest {

	@Before
	public void startServers() {
		StubServer.start();
		// Runs after the stub server is up so the refresh is made while it can answer.
		HttpHelper.refreshCookieAndCrumb(RuntimeEnvironment.getApplication(), true);
	}

	@Test
	public void managedPortfolioGainsSymbolShownInTable() throws Exception {
		StockQuote home = Screens.launch();
		// Baseline: SPY is not a default symbol, so its later appearance comes from the edit.
		assertFalse(Screens.table(home).contains("SPY"));
		shadowOf(home).clickMenuItem(R.id.manage_portfolios);
		ManagePortfolioNew manage = Screens.follow(home, ManagePortfolioNew.class);
		Screens.clickRow(manage, "My Portfolio");
		QuoteEdit edit = Screens.follow(manage, QuoteEdit.class);
		EditText symbols = edit.findViewById(R.id.symbol);
		// The default symbol order; IBM is seventh, which the row index in
		// addedSharesShowHoldingValue depends on.
		assertEquals("GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM", symbols.getText().toString());
		// The symbol is appended in lower case; the table check expects it shown as SPY.
		symbols.setText(symbols.getText() + ",spy");
		edit.findViewById(R.id.stockEditOK).performClick();
		Screens.returnResult(manage, edit);
		// Home closes the manager, and its result goes back to the launcher so the table reloads.
		shadowOf(manage).clickMenuItem(android.R.id.home);
		Screens.returnResult(home, manage);
		String table = Screens.table(home);
		assertTrue(table, table.contains("SPY 767.98"));
		// Both the new symbol and an existing one must be priced from the server.
		assertTrue(table, table.contains("IBM 313.36"));
	}

	@Test
	public void newPortfolioFromPortfoliosLinkBecomesTheTable() throws Exception {
		StockQuote home = Screens.launch();
		Screens.bridge(home).portfolio();
		// Settling lets the portfolio chooser dialog opened by the page link appear before it is
		// read.
		Launcher.settle();
		AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Create New Portfolio", choices.getListView().getAdapter().getItem(0));
		shadowOf(choices).clickOnItem(0);
		QuoteEdit edit = Screens.follow(home, QuoteEdit.class);
		((EditText) edit.findViewById(R.id.titleInput)).setText("Funds");
		((EditText) edit.findViewById(R.id.symbol)).setText("SPY,VFINX");
		edit.findViewById(R.id.stockEditOK).performClick();
		Screens.returnResult(home, edit);
		String table = Screens.table(home);
		assertTrue(table, table.contains("Funds"));
		assertTrue(table, table.contains("SPY 767.98"));
		assertTrue(table, table.contains("VFINX 708.21"));
		// IBM belongs to the default portfolio, so its absence shows the table switched to Funds.
		assertFalse(table, table.contains("IBM"));
	}

	@Test
	public void addedSharesShowHoldingValue() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.add_shares);
		AddShares shares = Screens.follow(home, AddShares.class);
		// one row per portfolio symbol; IBM is the seventh
		((EditText) ((LinearLayout) shares.findViewById(R.id.sharesLayout)).getChildAt(6)).setText("10");
		((EditText) ((LinearLayout) shares.findViewById(R.id.costLayout)).getChildAt(6)).setText("300");
		shares.findViewById(R.id.addSharesOK).performClick();
		Screens.returnResult(home, shares);
		// Expected numbers: 10 × 313.36 = 3,133.60 market value, 10 × 5.08 = 50.80 day change, 10
		// × 300 = 3,000.00 cost, and 133.60 gain, which is 4.45% of 3,000.
		String table = Screens.table(home);
		// shares, market value, day change, cost, original cost, gain/loss
		assertTrue(table, table.contains("IBM 313.36 +5.08 +1.65% 10 3,133.60 50.80 +1.65% 300 3,000.00 133.60 4.45%"));
	}

	@Test
	public void optionPickedFromChainIsListed() throws Exception {
		StockQuote home = Screens.launch();
		shadowOf(home).clickMenuItem(R.id.options);
		OptionList options = Screens.follow(home, OptionList.class);
		Screens.click(options, "Add");
		OptionsEdit edit = Screens.follow(options, OptionsEdit.class);
		((EditText) edit.findViewById(R.id.optionSymbolInput)).setText("IBM");
		// Clicking the symbol field opens the contract chooser for the typed underlying.
		edit.findViewById(R.id.optionSymbol).performClick();
		OptionSymbolList contracts = Screens.follow(edit, OptionSymbolList.class);
		// The contract name comes from Screens and is then used both as the row to click and as
		// the text expected back in the symbol field.
		String contract = Screens.ibmContract("C00290000");
		Screens.clickRow(contracts, contract);
		Screens.returnResult(edit, contracts);
		assertEquals(contract, ((TextView) edit.findViewById(R.id.optionSymbol)).getText().toString());
		((EditText) edit.findViewById(R.id.optionQuantityInput)).setText("2");
		((EditText) edit.findViewById(R.id.optionPurchasePriceInput)).setText("4.00");
		edit.findViewById(R.id.optionOK).performClick();
		Screens.returnResult(options, edit);
		// After OK the option list starts itself again; that intent is built into a fresh
		// OptionList so the listed position can be read.
		Intent restart = shadowOf(options).getNextStartedActivity();
		OptionList listed = Robolectric.buildActivity(OptionList.class, restart).setup().get();
		Launcher.settle();
		String texts = Screens.texts(listed);
		assertTrue(texts, texts.contains("290.00, IBM, C"));
		// The expiry appears as Screens.served renders it, so the check follows the served date.
		assertTrue(texts, texts.contains(Screens.served("2026-12-18").toString()));
		// Refresh shows the totals again, not added onto the first load's
		String marketValue = ((TextView) listed.findViewById(R.id.marketValue)).getText().toString();
		listed.findViewById(R.id.refreshButton).performClick();
		Launcher.settle();
		// Equal values before and after Refresh show the totals were recomputed rather than summed
		// onto the first load.
		assertEquals(marketValue, ((TextView) listed.findViewById(R.id.marketValue)).getText().toString());
	}
}
