/*
 * Shows one news feed inside a fragment: a URL with "twitter.com" in it is loaded into a WebView,
 * and any other URL is fetched in the background by FeedLoadTask and shown as a list. The URL
 * lives in feedUrl, set by newInstance and restored in onCreate from what onSaveInstanceState
 * stored. FeedLoadTask publishes its results to feedItems, which onCreateContextMenu reads to pick
 * selectedItem. onContextItemSelected then either shares that item or hands it to
 * FeedDownloadTask, which saves the linked page as a text file.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NewsFeedFragment extends Fragment {

	public static NewsFeedFragment newInstance(String str) {

		NewsFeedFragment feedFragment = new NewsFeedFragment();

		// A null or empty argument keeps the default URL from feedUrl's initializer.
		if (str != null && !"".equals(str)) {
			feedFragment.feedUrl = str;
		}
		return feedFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The key must match the one onCreate reads, or a recreated fragment falls back to the
		// default URL.
		bundle.putString("TestFragment:Content", feedUrl);
	}

	// Handles Click Events in the Context Menu
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// selectedItem is only set by onCreateContextMenu, so a selection with no prior menu build
		// does nothing.
		if (selectedItem == null)
			return false;
		String link = selectedItem.get("link");
		String title = selectedItem.get("title");
		if (item.getItemId() == 1) {
			new FeedDownloadTask(title, link).execute(getActivity());
		}
		if (item.getItemId() == 2) {
			String text = selectedItem.get("description");
			// The shared body is the description, a blank line, then the link; a description
			// "Shares rose" becomes "Shares rose", an empty line, and the URL.
			text += "\n\n" + link;
			Intent sharingIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"News item: " + title);
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			startActivity(Intent.createChooser(sharingIntent, "Share with"));
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (bundle != null) {
			if (bundle.containsKey("TestFragment:Content")) {
				feedUrl = bundle.getString("TestFragment:Content");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;

		// The test needs "twitter.com" past the first character, which any URL starting with a
		// scheme satisfies. The default WebViewClient keeps followed links inside this WebView
		// instead of opening a browser.
		if (feedUrl.indexOf("twitter.com") > 0) {
			WebView webview = new WebView(
					getActivity());
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setBuiltInZoomControls(true);

			webview.setWebViewClient(new WebViewClient());
			webview.loadUrl(feedUrl);
			view = webview;
		} else {
			view = inflater.inflate(R.layout.fragment_pager_list, null);

			ListView listView = (ListView) view.findViewById(android.R.id.list);
			TextView emptyView = (TextView) view.findViewById(android.R.id.empty);

			// Registering the list is what lets a long press reach onCreateContextMenu.
			registerForContextMenu(listView);

			// The list fills asynchronously, and the empty view stays visible until onPostExecute
			// succeeds.
			new FeedLoadTask(feedUrl, listView, emptyView).execute(getActivity());

			AdManager.loadBannerAd(getActivity());
		}

		return view;
	}

	/**
	 * Written by FeedLoadTask's background thread and read by onCreateContextMenu; it is null
	 * until doInBackground assigns it.
	 */
	List<HashMap<String, String>> feedItems;

	protected class FeedLoadTask extends AsyncTask<Context, Integer, String> {
		String url;
		List<HashMap<String, String>> items;
		ListView listView;
		TextView emptyView;

		FeedLoadTask(String url, ListView listView, TextView emptyView) {
			this.url = url;
			this.listView = listView;
			this.emptyView = emptyView;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		/**
		 * A new map is made with each task, so it only holds what this task's own doInBackground
		 * puts there.
		 */
		Map cache = new HashMap<String, List<HashMap<String, String>>>();

		@Override
		protected String doInBackground(Context... contexts) {

			items = (List<HashMap<String, String>>) cache.get(url);

			if (items == null) {
				// The query is everything from the first "$" on, so "...q=$GOOG" gives "$GOOG". A
				// URL without "$" makes indexOf return -1, and substring then throws.
				if (url.indexOf("twitter") != -1) {
					items = Twitter4Stock.searchTweets(url.substring(url
							.indexOf("$")));
				} else if (url.indexOf("stocktwits") != -1) {
					// This fetch uses the fragment's current feedUrl, not this task's url field.
					items = ThemeHelper
							.fetchMessages(getFeedUrl(NewsFeedFragment.this));
				} else if (url.indexOf("yahoo") == -1 || items == null || items.size() == 0) {
					items = FeedReader.parseRssFeed(url, 15, 300, true);
				}
				// A null result is cached as well, and it then drives onPostExecute into its
				// exception path.
				cache.put(url, items);
			}

			// feedItems and items are the same list, so the placeholder that onPostExecute may add
			// is also what the context menu reads.
			feedItems = items;
			return "";
		}

		@Override
		protected void onPostExecute(String x) {
			super.onPostExecute(x);
			try {
				// Also replaces a list holding a single null entry. The list must be
				// mutable. A null list throws, the exception is swallowed, and the empty view
				// stays visible.
				if (items.size() == 0
						|| (items.size() == 1 && items.get(0) == null)) {
					HashMap<String, String> info = new HashMap<String, String>();
					info.put("title", "No content available.");
					info.put("text", "No content available.");
					items.clear();
					items.add(info);
				}

				// A detached fragment has no activity to build adapters from, so the list is left
				// unset.
				if (getActivity() == null) {
					return;
				}

				ArrayAdapter adapter;
				// Twitter and stocktwits rows share TwitterRowAdapter; every other feed uses
				// RssRowAdapter.
				if (url.indexOf("twitter") != -1
						|| url.indexOf("stocktwits") != -1) {
					adapter = new TwitterRowAdapter(getActivity(),
							R.layout.twitter_row_image, items, null);
				} else {
					// Render News with images
					adapter = new RssRowAdapter(getActivity(),
							R.layout.rss_feed_row_image, items);
				}

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The placeholder entry has no "link", so tapping it opens nothing.
						HashMap<String, String> item = items.get(position);
						String link = item.get("link");
						if (link != null && !"".equalsIgnoreCase(link)) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(link));
							startActivity(intent);
						}
					}
				});

				listView.setNestedScrollingEnabled(true);
				// Reached only after the adapter is set; any exception above skips it and leaves
				// the empty view showing.
				emptyView.setVisibility(View.GONE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Written in onCreateContextMenu and read in onContextItemSelected, so the menu must be built
	 * before a choice is handled.
	 */
	HashMap<String, String> selectedItem;

	private String feedUrl = "http://finance.yahoo.com/rss/headline?s=GOOG";

	/**
	 * Static accessor that FeedLoadTask uses to read the private URL.
	 */
	static String getFeedUrl(NewsFeedFragment fragment) {
		return fragment.feedUrl;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// position indexes feedItems, the same list the adapter shows, so it must already be
		// loaded.
		selectedItem = feedItems.get(info.position);
		menu.setHeaderTitle(selectedItem.get("title"));
		// This adds only id 2, which onContextItemSelected maps to sharing.
		menu.add(0, 2, 0, "Email news item to...");
	}

	protected class FeedDownloadTask extends AsyncTask<Context, Integer, String> {
		String link, title;

		FeedDownloadTask(String title, String link) {
			this.link = link;
			this.title = title;
		}

		@Override
		protected String doInBackground(Context... params) {
			// Runs off the main thread; onPostExecute treats a null or empty result as a failed
			// download.
			String data = QuoteUtils.downloadUrl(link);
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);

			// Characters that many file systems reject are turned into spaces, so "Q3: up/down?"
			// becomes "Q3  up down ".
			char[] characters = { '<', '>', ':', '"', '/', '\\', '|', '?', '*' };
			for (int i = 0; i < characters.length; i++) {
				if (title != null)
					title = title.replace(characters[i], ' ');
			}

			String msg = "Cannot download the item.";

			if (data != null && !"".equals(data)) {
				// The cleaned title becomes the file name under readingListPath, and the success
				// toast shows only when writeTextFile returns true.
				boolean fileWritten = ExportImport.writeTextFile(StockConstants.readingListPath, title, data);
				if (fileWritten) {
					msg = "Download the item successfully.";
				}
			}

			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}
	}

}
