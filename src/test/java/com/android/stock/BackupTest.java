/*
 * Covers backup and restore of portfolio preferences: Dropbox CSV upload, listing and download,
 * token revocation, the error path when no backup exists, and the local export and import screen.
 * setUp seeds one portfolio, Tech, with symbols, shares, costs and cash. Each test blanks some of
 * those values, then checks that a restore puts the seeded ones back. Background work posts its
 * results to the paused main looper, so waitFor alternates idling it with short sleeps until a
 * toast or dialog shows up.
 */
package com.android.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.stock.dropbox.DropboxClientFactory;
import com.android.stock.dropbox.DropboxMainActivity;
import com.dropbox.core.v2.DbxClientV2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Backup: Dropbox upload, listing and restore through the served SDK against the stand-in, and the local export/import. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class BackupTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StubServer.start();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Values are stored as symbol:value pairs such as IBM:10, the exact strings the restore
		// assertions compare against. commit() writes them synchronously, so they are in place
		// before any activity is built.
		prefs.edit().putString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio,Tech")
				.putString("Tech_symbols", "IBM,AAPL")
				.putString("Tech_STOCK_SHARES", "IBM:10,AAPL:5")
				.putString("Tech_STOCK_COST", "IBM:120.5,AAPL:150")
				.putString("Tech_CASH_BALANCE", "2500")
				.commit();
	}

	/** A Dropbox linked through a token under the key the app reads (sign-in itself can't run here). */
	private DropboxMainActivity linkedDropbox() throws Exception {
		// A random token per test means a token revoked in one test is never the one another test
		// links with.
		prefs.edit().putString("access-token", "test-" + UUID.randomUUID()).commit();
		DropboxMainActivity activity = Robolectric.buildActivity(DropboxMainActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The CSV pair of buttons carries the round trip (ScreenMendsTest covers the preferences-file pair). */
	@Test
	public void dropboxCsvBackupUploadsListsAndRestoresPortfolios() throws Exception {
		DropboxMainActivity activity = linkedDropbox();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.logged_in_display).getVisibility());

		activity.findViewById(R.id.upload_csv_button).performClick();
		// The upload runs in the background; a toast beginning with "Tech.csv size" is the sign it
		// has finished.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Tech.csv size"));

		// Shares and cash are blanked so the assertions after the download can only pass if those
		// values came back from the file.
		prefs.edit().putString("Tech_STOCK_SHARES", "").putString("Tech_CASH_BALANCE", "").commit();
		activity.findViewById(R.id.download_csv_button).performClick();
		// The listing first shows a ProgressDialog, so this waits until the latest dialog is
		// something else: the file chooser.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The listing puts Tech.csv at position 1, which is clicked before OK is pressed.
		assertEquals("Tech.csv", chooser.getListView().getAdapter().getItem(1));
		shadowOf(chooser).clickOnItem(1);
		idle();
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the button's own message: the portfolio screen waits until the import is done
		shadowOf(Looper.getMainLooper()).runOneTask();
		// After running just that one task, nothing has been started yet.
		assertNull(shadowOf(activity).getNextStartedActivity());
		waitFor(() -> "Download successfully: Tech.csv".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("IBM:10,AAPL:5", prefs.getString("Tech_STOCK_SHARES", null));
		assertEquals("2500", prefs.getString("Tech_CASH_BALANCE", null));
		// The StockQuote intent is queued only once the import toast has appeared.
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(StockQuote.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void dropboxDisconnectRevokesTheToken() throws Exception {
		DropboxMainActivity activity = linkedDropbox();
		String token = prefs.getString("access-token", null);
		// The client is fetched before disconnecting, so it still carries the token, and its later
		// calls show whether the server still accepts it.
		DbxClientV2 client = DropboxClientFactory.getClient();
		activity.findViewById(R.id.auth_button).performClick();
		// The token leaves preferences at once, while the revoke itself finishes later.
		assertNull(prefs.getString("access-token", null));
		// the revoke runs in the background: wait until the stand-in refuses the token
		waitFor(() -> {
			try {
				client.users().getCurrentAccount();
				return false;
			} catch (Exception refused) {
				return true;
			}
		});
		assertEquals(View.GONE, activity.findViewById(R.id.logged_in_display).getVisibility());
		assertEquals(activity.getString(R.string.dropbox_connect), ((Button) activity.findViewById(R.id.auth_button)).getText().toString());

		// The revoked token, brought back (as a restored preferences file would), no longer works.
		prefs.edit().putString("access-token", token).commit();
		// A new activity reads the token written back into preferences, and the upload with it
		// must end in the generic error toast.
		DropboxMainActivity again = Robolectric.buildActivity(DropboxMainActivity.class).setup().get();
		again.findViewById(R.id.upload_csv_button).performClick();
		waitFor(() -> "An error has occurred".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void dropboxRestoreWithoutBackupAnswersErrorAndKeepsPortfolio() throws Exception {
		DropboxMainActivity activity = linkedDropbox();
		// With no file of this kind uploaded in this test, the restore answers with the error
		// toast and leaves the seeded shares untouched.
		activity.findViewById(R.id.download_button).performClick();
		waitFor(() -> "An error has occurred".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("IBM:10,AAPL:5", prefs.getString("Tech_STOCK_SHARES", null));
	}

	@Test
	public void exportedPortfolioImportsBack() throws Exception {
		// The title extra selects the portfolio to export and import: Tech.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportImport.class).putExtra("title", "Tech");
		ExportImport activity = Robolectric.buildActivity(ExportImport.class, intent).setup().get();
		activity.findViewById(R.id.exportPortfolio).performClick();
		// The toast is checked with no waiting, so the export has finished by the time the click
		// returns.
		assertEquals("Export the data successfully.", ShadowToast.getTextOfLatestToast());

		// Cost is blanked so the assertion below proves it was read back from the exported file.
		prefs.edit().putString("Tech_STOCK_COST", "").commit();
		activity.findViewById(R.id.importPortfolio).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Tech.csv is at position 0, and OK is pressed without clicking any item first.
		assertEquals("Tech.csv", chooser.getListView().getAdapter().getItem(0));
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("IBM:120.5,AAPL:150", prefs.getString("Tech_STOCK_COST", null));
		// The import result carries RESULT_OK and the portfolio title, and the screen finishes
		// itself.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Tech", shadowOf(activity).getResultIntent().getStringExtra("title"));
		assertTrue(activity.isFinishing());
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it), for at most 20 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall time, and the 20 ms sleep gives background threads time to post
		// between idles. The final assert checks once more, so a condition met during the last
		// sleep still passes.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting", condition.getAsBoolean());
	}

	/**
	 * Runs only the tasks already queued on the main looper; unlike waitFor, it gives background
	 * threads no time.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
