/*
 * Runs a Google News RSS search for what is submitted in the action bar's SearchView and lists the
 * results with RssRowAdapter. onCreateOptionsMenu wires the SearchView, and each non-blank
 * submission starts a SearchTask. The task fetches and parses the feed off the main thread into
 * items. Its onPostExecute then installs the adapter and the tap handler that opens each story's
 * "link" in another app. Each search replaces the list's adapter, so the search that finishes last
 * is the one shown.
 */
package com.android.stock.news;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.android.stock.AdManager;
import com.android.stock.FeedReader;
import com.android.stock.R;
import com.android.stock.RssRowAdapter;
import com.android.stock.ThemeHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * News search: the words typed in the action bar are looked up in the Google News RSS search, and
 * the stories are listed like the other news screens; a tap opens the story.
 */
public class SearchNews extends AppCompatActivity {
	private Context context = this;
	private ListView listView;
	private SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.listview);
		setTitle("News Search");

		listView = (ListView) findViewById(R.id.listview);
		AdManager.loadBannerAd(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint("Search news");
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Blank or space-only input is ignored but still reported as handled.
				if (!"".equals(query.trim())) {
					// Dropping focus from the box lets the keyboard close, so the results can be
					// seen.
					searchView.clearFocus();
					setTitle(query.trim());
					// For example, "  apple earnings " is trimmed to "apple earnings" for both the
					// title and the search.
					new SearchTask(query.trim()).execute(context);
				}
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		// The screen opens with the search box ready for typing.
		searchItem.expandActionView();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected class SearchTask extends AsyncTask<Context, Integer, String> {
		String query;
		/**
		 * Written on the background thread and read in onPostExecute; it stays null if the fetch
		 * throws.
		 */
		List<HashMap<String, String>> items;

		SearchTask(String query) {
			this.query = query;
		}

		@Override
		protected String doInBackground(Context... params) {
			try {
				// For example, "apple earnings" becomes q=apple+earnings, and ceid, hl and gl fix
				// the US English edition.
				String url = "https://news.google.com/rss/search?q=" + URLEncoder.encode(query, "UTF-8")
						+ "&ceid=US:en&hl=en-US&gl=US";
				items = FeedReader.parseRssFeed(url, 25, 300, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value carries nothing; the result travels through items.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed fetch (null) and an empty feed both end here, and the previous results stay
			// on screen.
			if (items == null || items.size() == 0) {
				Toast.makeText(context, "No news found.", Toast.LENGTH_LONG).show();
				return;
			}
			listView.setAdapter(new RssRowAdapter(context, R.layout.rss_feed_row_image, items));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped position indexes this task's own items list.
					String link = items.get(position).get("link");
					// A row without a link does nothing when tapped.
					if (link != null && !"".equals(link)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				}
			});
		}
	}
}
