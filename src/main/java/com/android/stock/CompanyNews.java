/*
 * Shows news for one symbol in a TabHost of five ListViews, fed from RSS feeds, a tweet search and
 * a message stream. onCreate builds each source address from the "symbol" and "market" extras,
 * adds the tabs and starts a FeedLoadTask for the first tab. The tab-change listener loads each
 * other list the first time it is shown, judged by the list still having no adapter. Each
 * FeedLoadTask fetches rows off the main thread, then fills its list with a row adapter and opens
 * a row's link on click. Long-pressing a row in the first three lists offers to save the linked
 * page through DownloadItemTask or to share it with a send intent.
 */
package com.android.stock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyNews extends Activity {
	private TabHost tabHost;
	private Context context = this;
	String symbol;
	/**
	 * Every FeedLoadTask overwrites this with the rows it fetched, so it holds whichever load
	 * wrote last.
	 */
	List<HashMap<String, String>> newsItems;

	private ProgressDialog loadingDialog;

	static TabHost getTabHost(CompanyNews companyNews) {
		return companyNews.tabHost;
	}

	static Context getContext(CompanyNews companyNews) {
		return companyNews.context;
	}

	static ProgressDialog getLoadingDialog(CompanyNews companyNews) {
		return companyNews.loadingDialog;
	}

	static void setLoadingDialog(CompanyNews companyNews, ProgressDialog loadingDialog) {
		companyNews.loadingDialog = loadingDialog;
	}

	/**
	 * Inflates a fresh label view for each tab, with the given text in its tabsText view.
	 */
	private static View createTabIndicator(Context context, String label) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View tabIndicator = inflater.inflate(R.layout.company_news_tabs_bg, null);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.tabsText);
		tv.setText(label);

		return tabIndicator;
	}

	/**
	 * US symbols are returned unchanged. For other markets, the market is looked up in a map made
	 * by splitting StockConstants.exchangeCodes on ":". When a non-empty code is found, the suffix
	 * from the first dot on is dropped and the code is prefixed, so "ABC.XY" becomes code:ABC. A
	 * market with no code returns the symbol unchanged.
	 */
	static public String toMarketSymbol(String symbol, String market) {

		if ("US".equalsIgnoreCase(market)) {
			return symbol;
		} else {
			Map<String, String> excMap = QuoteUtils.splitToMap(StockConstants.exchangeCodes, ":");
			String code = excMap.get(market);

			if (code == null || "".equals(code)) {
				return symbol;
			} else {
				if (symbol.indexOf(".") != -1) {
					symbol = symbol.substring(0, symbol.indexOf("."));
				}

				return code + ":" + symbol;
			}

		}
	}

	private void addTab(final ListView innerPage, String url, String label) {

		View tabIndicator = createTabIndicator(tabHost.getContext(), label);
		TabHost.TabSpec tab = tabHost.newTabSpec(label);
		tab.setIndicator(tabIndicator);

		// The factory returns the prebuilt list, so the tab shows the same instance that the
		// loaders fill later.
		tab.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return innerPage;
			}
		});

		tabHost.addTab(tab);
	}

	private void initTabHost() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		// The position indexes the list that was long-pressed.
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) ((AdapterView<?>) info.targetView.getParent()).getItemAtPosition(info.position);
		String title = item.get("title");
		String link = item.get("link");

		// Id 1 saves the linked page to the reading list in the background; id 2 shares the item's
		// description and link through a chooser.
		if (menuItem.getItemId() == 1) {
			new DownloadItemTask(title, link).execute(this);
		}

		if (menuItem.getItemId() == 2) {
			String message = item.get("description") + "\n\n" + link;
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "News item: " + title);
			intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			startActivity(Intent.createChooser(intent, "Share with"));
		}

		// Both actions still return the superclass result instead of true.
		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Downloads one news page as text and saves it in the reading list folder under the item
	 * title.
	 */
	protected class DownloadItemTask extends AsyncTask<Context, Integer, String> {

		String url;
		String fileName;

		DownloadItemTask(String title, String url) {
			this.url = url;
			this.fileName = title;
		}

		@Override
		protected String doInBackground(Context... params) {
			return QuoteUtils.downloadUrl(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Each of these nine characters is replaced by a space so the title can serve as a
			// file name; for example Q1:"Up"/Down becomes "Q1  Up  Down".
			char fileSeparator[] = { '<', '>', ':', '"', '/', '\\', '|', '?', '*' };

			for (int i = 0; i < 9; i++) {
				char c = fileSeparator[i];
				fileName = fileName.replace(c, ' ');
			}

			boolean excuted;
			String errorMessage = "Cannot download the item.";
			Context m_context;

			// Success is reported only when the download returned non-empty text and writeTextFile
			// returned true; a null or empty result and a failed write both show the failure
			// message.
			if (result != null && !"".equals(result)) {
				excuted = ExportImport.writeTextFile(StockConstants.readingListPath, fileName, result);

				if (excuted) {
					errorMessage = "Download the item successfully.";
					m_context = getContext(CompanyNews.this);

				} else {
					m_context = getContext(CompanyNews.this);
				}
			} else {
				m_context = getContext(CompanyNews.this);
			}

			Toast.makeText(m_context, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyActivityTheme(this, true);
		setContentView(R.layout.tabs_main_adview);

		String market = getIntent().getStringExtra("market");
		symbol = getIntent().getStringExtra("symbol");
		setTitle(symbol);

		initTabHost();

		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		String yfUrl = "http://finance.yahoo.com/rss/headline?s=" + symbol;
		// The Google feed takes the exchange-qualified form from toMarketSymbol, while the Yahoo
		// and blog feeds take the raw symbol.
		final String googleUrl = "http://www.google.com/finance/company_news?output=rss&q=" + toMarketSymbol(symbol, market);

		String blogUrl = "http://finance.yahoo.com/rss/SeekingAlpha?s=" + symbol;

		String tweets = symbol;
		// The tweet query uses only the part before the first dot, so "BP.L" is searched as "$BP".
		if (tweets.indexOf(".") != -1) {
			tweets = tweets.substring(0, tweets.indexOf("."));
		}

		final String twitterUrl = "http://search.twitter.com/search.json?q=$" + tweets;

		final ListView yahooListView = new ListView(this);
		final ListView googleListView = new ListView(this);
		final ListView blogListView = new ListView(this);
		ListView twitterListView = new ListView(this);
		ListView stocktwitsListView = new ListView(this);

		// Only the first three lists get the long-press menu; the tweet and message lists have
		// none.
		registerForContextMenu(yahooListView);
		registerForContextMenu(googleListView);
		registerForContextMenu(blogListView);

		addTab(yahooListView, yfUrl, "Yahoo");
		addTab(googleListView, googleUrl, "Google");
		addTab(blogListView, blogUrl, "Blog");
		addTab(twitterListView, twitterUrl, "Twitter");
		// This tab is given the tweet address, but the listener below loads it with an empty
		// address, which FeedLoadTask takes as a request for the symbol's messages.
		addTab(stocktwitsListView, twitterUrl, "StockTwits");

		// Only the first tab is loaded up front; the listener loads the others on demand.
		new FeedLoadTask(yfUrl, yahooListView).execute(context);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int tabNo = getTabHost(CompanyNews.this).getCurrentTab();

				if (tabNo == 0) {
					// A list gets its adapter only when its load completes, so a tab loads again
					// only while it still has no adapter.
					if (yahooListView.getAdapter() == null) {
						new FeedLoadTask(yfUrl, yahooListView).execute(getContext(CompanyNews.this));
					}
				} else if (tabNo == 1) {
					if (googleListView.getAdapter() == null) {
						new FeedLoadTask(googleUrl, googleListView).execute(getContext(CompanyNews.this));
					}
				} else if (tabNo == 2) {
					if (blogListView.getAdapter() == null) {
						new FeedLoadTask(blogUrl, blogListView).execute(getContext(CompanyNews.this));
					}
				} else if (tabNo == 3) {
					if (twitterListView.getAdapter() == null) {
						new FeedLoadTask(twitterUrl, twitterListView).execute(getContext(CompanyNews.this));
					}
				} else if (tabNo == 4) {
					if (stocktwitsListView.getAdapter() == null) {
						new FeedLoadTask("", stocktwitsListView).execute(getContext(CompanyNews.this));
					}
				}
			}
		});

		AdManager.loadBannerAd(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) ((AdapterView<?>) v).getItemAtPosition(info.position);

		String title = item.get("title");
		menu.setHeaderTitle(title);
		// Ids 1 and 2 are the ones onContextItemSelected acts on.
		menu.add(0, 1, 0, "Add to offline reading list");
		menu.add(0, 2, 0, "Email news item to...");
	}

	protected class FeedLoadTask extends AsyncTask<Context, Integer, String> {
		String url;
		ListView listView;
		List<HashMap<String, String>> items;
		ProgressDialog dialog;

		FeedLoadTask(String url, ListView listView) {
			this.url = url;
			this.listView = listView;
		}

		@Override
		protected String doInBackground(Context... params) {

			// The source is chosen in this order. A URL containing "twitter" searches tweets from
			// the "$" onward. Otherwise, if the URL is empty, messages are fetched for the symbol.
			// Otherwise the RSS feed is read, capped at 15 items.
			if (this.url.indexOf("twitter") != -1) {
				// Passes the query from "$" onward, so the tweet address built in onCreate yields
				// "$" followed by the symbol.
				items = Twitter4Stock.searchTweets(url.substring(url.indexOf("$")));
			} else {
				if ("".equals(this.url)) {
					items = ThemeHelper.fetchMessages(symbol);
				} else {
					items = FeedReader.parseRssFeed(url, 15, 300, true);
				}
			}

			// Written on the background thread.
			newsItems = items;
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				super.onPostExecute(result);

				// An empty result, or one holding a single null row, is replaced by one
				// placeholder row so the list shows a message. A null items list instead ends in
				// the catch below, which only prints the exception, and this method then leaves
				// the dialog open.
				if (items.size() == 0 || (items.size() == 1 && items.get(0) == null)) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("title", "No content available.");
					item.put("text", "No content available.");

					items.clear();
					items.add(item);
				}

				ArrayAdapter<HashMap<String, String>> adapter;

				// Tweet and message sources use the Twitter row layout; RSS sources use the RSS
				// row layout.
				if (this.url.indexOf("twitter") != -1 || "".equals(this.url)) {
					adapter = new TwitterRowAdapter(getContext(CompanyNews.this), R.layout.twitter_row_image, items, null);
				} else {
					adapter = new RssRowAdapter(getContext(CompanyNews.this), R.layout.rss_feed_row_image, items);
				}

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id) {
						// Reads this task's own items rather than newsItems, so each list opens
						// links from its own rows; a row with no link does nothing.
						HashMap<String, String> item = items.get(position);
						String link = item.get("link");

						if (link != null && !"".equalsIgnoreCase(link)) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
							startActivity(browserIntent);
						}
					}
				});

				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Indeterminate and cancelable. Each task keeps its own dialog and also stores it in
			// the shared field, replacing the previous reference.
			dialog = ProgressDialog.show(getContext(CompanyNews.this), null, "Loading...", true, true);
			setLoadingDialog(CompanyNews.this, dialog);
		}
	};

}
