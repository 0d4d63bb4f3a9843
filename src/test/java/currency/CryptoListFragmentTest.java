package currency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.android.stock.currency.CryptocurrencyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The Bitcoin tab's coin list, whose rows a ListView shows while a fetch runs. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CryptoListFragmentTest {

	@Test
	public void fetchChangesTheShownRowsOnlyOnTheUiThread() {
		StubServer.start();
		CryptocurrencyTab tab = Robolectric.buildActivity(CryptocurrencyTab.class).setup().get();
		CryptoListFragment list = null;
		for (Fragment fragment : tab.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CryptoListFragment) {
				list = (CryptoListFragment) fragment;
			}
		}
		List<Map<String, String>> shown = new ArrayList<>(list.prices);
		CryptoListFragment.FetchPricesTask task = list.new FetchPricesTask();
		// the background part leaves the rows the adapter holds as they are: a layout pass meanwhile
		// would otherwise find the list changed without a notification and throw
		task.doInBackground(tab);
		assertEquals(shown.size(), list.prices.size());
		for (int i = 0; i < shown.size(); i++) {
			assertTrue("row " + i + " replaced off the UI thread", shown.get(i) == list.prices.get(i));
		}
		task.onPostExecute("");
		assertEquals("BTC/USD", list.prices.get(0).get("t"));
	}
}
