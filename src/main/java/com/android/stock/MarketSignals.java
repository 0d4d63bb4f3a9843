/*
 * Fetches and lists the rows of one screener page. onCreate splits the chosen SIGNAL_SCREENS entry
 * at ";" into a title and a page path. SignalTask then downloads that path from finviz.com off the
 * UI thread and parses the overview table into one map per row. onPostExecute swaps those maps
 * into the shared rows list and binds a fresh adapter to it, so rows is changed only on the UI
 * thread.
 */
package com.android.stock;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stocks of one screener signal of MarketSignalList.SIGNAL_SCREENS, chosen by the int extra
 * "tab": ticker, company, price, change and volume from the screener's overview table.
 */
public class MarketSignals extends AppCompatActivity {
	final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		// The entry needs at least two ";"-separated parts, title first and path second. A "tab"
		// extra outside the range of SIGNAL_SCREENS throws here, and a missing extra selects the
		// first screen.
		String[] screen = MarketSignalList.SIGNAL_SCREENS[getIntent().getIntExtra("tab", 0)].split(";");
		this.setTitle(screen[0]);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listview);
		new SignalTask().execute("https://finviz.com/" + screen[1]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class SignalTask extends AsyncTask<String, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(String... urls) {
			List<Map<String, String>> result = new ArrayList<Map<String, String>>();
			try {
				Document doc = Jsoup.connect(urls[0]).userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64)").get();
				// The overview view's columns: No., Ticker, Company, Sector, Industry, Country,
				// Market Cap, P/E, Price, Change, Volume.
				for (Element table : doc.getElementsByTag("table")) {
					// The class attribute must equal the whole string, ignoring case, so a table
					// carrying any other class list is skipped.
					if (!"table-light is-new".equalsIgnoreCase(table.attr("class")))
						continue;
					for (Element tr : table.getElementsByTag("tr")) {
						// Only rows with valign "top" and at least 11 cells are read, which keeps
						// the cell indices 1, 2, 8, 9 and 10 below in range.
						if (!"top".equals(tr.attr("valign")) || tr.getElementsByTag("td").size() < 11)
							continue;
						List<String> cells = tr.getElementsByTag("td").eachText();
						Map<String, String> row = new HashMap<String, String>();
						row.put("symbol", cells.get(1));
						row.put("name", cells.get(2));
						row.put("price", cells.get(8));
						row.put("change", cells.get(9));
						row.put("volume", cells.get(10));
						result.add(row);
					}
				}
			} catch (Exception e) {
				// A failure partway through still returns the rows parsed before it; a failed
				// connection returns an empty list, which shows an empty screen.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			// The list the adapter was given is refilled in place before a new adapter is set on
			// it.
			rows.clear();
			rows.addAll(result);
			listView.setAdapter(new ThemedRowAdapter(MarketSignals.this, rows, R.layout.row_five_text_even,
					new String[] { "symbol", "name", "price", "change", "volume" },
					new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5 }));
		}
	}
}
