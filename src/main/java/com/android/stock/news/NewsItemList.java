/*
 * Shows a tabbed pager of news, video or podcast feeds, one list page per feed, with the set of
 * feeds chosen by the "title" intent extra. onCreate picks a list of "name;url" entries and stores
 * the page count, the names and a name-to-URL lookup in static fields. The static nested pager
 * adapter and list fragments hold no reference to the activity, so they read that state instead.
 * Each fragment fetches its feed on a background thread and posts the result through a Handler to
 * fill its ListView on the UI thread. Tapping an item opens its link, and a long press offers
 * saving it for offline reading or sharing it.
 */
package com.android.stock.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import app.defaults.FeedCatalog;

import com.android.stock.ExportImport;
import com.android.stock.FeedReader;
import com.android.stock.RssRowAdapter;
import com.android.stock.R;
import com.android.stock.AdManager;
import com.android.stock.StockConstants;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsItemList extends AppCompatActivity {
	/**
	 * Entries are "name;url" strings; this default is kept when the title extra matches none of
	 * the cases in onCreate.
	 */
	private String[] sections = FeedCatalog.googleNewsBusinessSections;
	/**
	 * Static so the adapter and fragments can read it; it starts as the names from another catalog
	 * and is replaced with the chosen section names in onCreate.
	 */
	private static String[] sectionTitles = QuoteUtils.firstPartOfEach(FeedCatalog.yahooTopStoriesFeeds, ";");
	private String title = null;
	/**
	 * Index of the entry whose URL and name set currentUrl and pageTitle in onCreate; nothing in
	 * this class moves it from 0.
	 */
	private int selectedIndex = 0;
	static HashMap<String, String> urlsByTitle = QuoteUtils.splitToMap(FeedCatalog.yahooTopStoriesFeeds, ";");
	static String currentUrl = "https://news.google.com/news/rss/headlines/section/topic/BUSINESS?ned=us&hl=en";
	/**
	 * Both are overwritten in onCreate; pageTitle is read by the fragments' context menu to decide
	 * whether offline reading is offered.
	 */
	static String pageTitle = "Google - Business News";
	/**
	 * Returned by the pager adapter as its page count; onCreate sets it to the length of the
	 * chosen list so it matches sectionTitles.
	 */
	static int pageCount = QuoteUtils.firstPartOfEach(FeedCatalog.yahooTopStoriesFeeds, ";").length;
	
	static String[] getSectionTitles() {
		return sectionTitles;
	}
	
	NewsPagerAdapter pagerAdapter;
	ViewPager viewPager;

	public void onConfigurationChanged(Configuration newConfig) {
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.fragment_tabs_new);

		// A new instance starts with title null, so the label from the intent's "title" extra is
		// used both as the window title and to choose the feed list.
		if (title == null) {
			title = getIntent().getStringExtra("title");
		}

		setTitle(title);

		// Titles are matched exactly, except the last two cases, which ignore case; a missing or
		// unmatched title keeps the default business sections.
		if("YouTube".equals(title)) {
			sections = FeedCatalog.youtubeChannelFeeds;
		}
		else if ("Wall Street Journal Video".equals(title)) {
			sections = FeedCatalog.wsjVideoFeeds;
		}
		else if ("CNBC TV Programs".equals(title)) {
			sections = FeedCatalog.cnbcVideoFeeds;
		}
		else if ("CNBC TV Programs - Europe".equals(title)) {
			sections = FeedCatalog.cnbcEuropeShowFeeds;
		}
		else if ("CNBC TV Programs - Asia".equals(title)) {
			sections = FeedCatalog.cnbcAsiaShowFeeds;
		}
		else if ("CNBC Video Topics".equals(title)) {
			sections = FeedCatalog.cnbcSectionFeeds;
		}
		else if ("Financial Times Video".equals(title)) {
			sections = FeedCatalog.ftVideoFeeds;
		}
		else if ("Reuters Video".equals(title)) {
			sections = FeedCatalog.reutersUsVideoFeeds;
		}
		else if ("The Street Video".equals(title)) {
			sections = FeedCatalog.theStreetVideoFeeds;
		}
		else if ("CBS Money Watch Video".equals(title)) {
			sections = FeedCatalog.cbsMoneyWatchVideoFeeds;
		}
		else if ("CNN Money Video".equals(title)) {
			sections = FeedCatalog.cnnMoneyVideoFeeds;
		}
		else if ("Digg".equals(title)) {
			sections = FeedCatalog.diggBusinessFeeds;
		}
		else if ("Investment Ideas".equals(title)) {
			sections = FeedCatalog.investmentTopicFeeds;
		}
		else if ("Barron's Blogs".equals(title)) {
			sections = FeedCatalog.barronsBlogFeeds;
		}
		else if ("Tech News".equals(title)) {
			sections = FeedCatalog.techNewsFeeds;
		}
		else if ("Economics News".equals(title)) {
			sections = FeedCatalog.googleNewsEconomicsSections;
		}
		else if ("Personal Finance".equals(title)) {
			sections = FeedCatalog.googleNewsPersonalFinanceSections;
		}
		else if ("Bloomberg Podcasts".equals(title)) {
			sections = FeedCatalog.bloombergPodcastFeeds;
		}
		else if ("Wall Street Journal Podcasts".equals(title)) {
			sections = FeedCatalog.marketWatchColumnPodcasts;
		}
		else if ("Market Watch Podcasts".equals(title)) {
			sections = FeedCatalog.marketWatchPodcastFeeds;
		}
		else if ("Financial Times Podcasts".equals(title)) {
			sections = FeedCatalog.ftPodcastFeeds;
		}
		else if ("Reuters Podcasts".equals(title)) {
			sections = FeedCatalog.reutersMp4VideoFeeds;
		}
		else if ("NPR Business Podcasts".equals(title)) {
			sections = FeedCatalog.publicRadioPodcastFeeds;
		}
		else if ("Barrons Podcasts".equals(title)) {
			sections = FeedCatalog.barronsPodcastFeeds;
		}
		else if ("Business Week Podcasts".equals(title)) {
			sections = FeedCatalog.businessWeekPodcastFeeds;
		}
		else if ("BBC Podcasts".equals(title)) {
			sections = FeedCatalog.bbcMoneyPodcastFeeds;
		}
		else if ("News by Sectors".equalsIgnoreCase(title)) {
			sections = FeedCatalog.googleNewsTopicFeeds;
		}
		else if ("News by Subjects".equalsIgnoreCase(title)) {
			sections = FeedCatalog.yahooFinanceCategoryFeeds;
		}

		// The steps below need at least one entry, and each entry needs a ';' with text after it,
		// or the array indexing throws.
		pageCount = sections.length;

				// Lookup that loadFeed queries with a section name to get that section's URL.
				urlsByTitle = QuoteUtils.splitToMap(sections, ";");

				String[] selectedFeedInfo = sections[selectedIndex].split(";");
				currentUrl = selectedFeedInfo[1];
				pageTitle = title + " - " + selectedFeedInfo[0];
				// An empty URL in the selected entry, e.g. "Name;;url", whose second part is "",
				// ends setup here, before the pager, tabs and toolbar are set up.
				if (currentUrl == null || "".equals(currentUrl)) {
					return;
				}

				ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

				if (sections.length > 0) {
					// A new array sized to this list replaces the static titles, so getPageTitle
					// and loadFeed index the same names the page count was based on.
					sectionTitles = new String[sections.length];
				}

				for (int i = 0; i < sections.length; i++) {
					HashMap<String, String> item = new HashMap<String, String>();
					String[] sectionInfo = sections[i].split(";");
					item.put("name", sectionInfo[0]);
					item.put("url", sectionInfo[1]);
					mylist.add(item);

					sectionTitles[i] = sectionInfo[0];
				}

				// Create the adapter that will return a fragment for each section.
				pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());

				// Set up the ViewPager with the sections adapter.
				viewPager = (ViewPager) findViewById(R.id.viewpager);
				viewPager.setAdapter(pagerAdapter);

				// Bind the tabs to the ViewPager
				TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
				// Tab labels come from the adapter's getPageTitle.
				tabs.setupWithViewPager(viewPager);

				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		((AppBarLayout) findViewById(R.id.appbar)).setBackgroundColor(ThemeHelper.getActionBarColor(this));
		// Shows the Up arrow, which onOptionsItemSelected treats as a back press.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Creates one NewsListFragment per section index and labels tabs from the static titles; pages
	 * away from the current one may be destroyed and later rebuilt through getItem.
	 */
	public static class NewsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return NewsListFragment.newInstance(i);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array if the count and the titles ever differ,
			// e.g. position 4 with 3 titles gives title 1.
			return getSectionTitles()[position % getSectionTitles().length];
		}
	}

	/**
	 * One page's feed list. Section 0 keeps its items in defaultItems and every other index uses
	 * linkItems, so each lookup below branches on sectionIndex.
	 */
	public static class NewsListFragment extends ListFragment {
		int sectionIndex;
		List<HashMap<String, String>> linkItems;
		List<HashMap<String, String>> defaultItems;
		private ListView feedList;

		/**
		 * The index goes into the arguments bundle, which the framework restores when it recreates
		 * the fragment, rather than into a field.
		 */
		static NewsListFragment newInstance(int num) {
			NewsListFragment f = new NewsListFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the page falls back to index 1.
			sectionIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_pager_list, container, false);
			feedList = (ListView) v.findViewById(android.R.id.list);
			registerForContextMenu(feedList);
			// Lets the list take part in nested scrolling with its parent layout.
			feedList.setNestedScrollingEnabled(true);

			// Starts the download and returns at once; updateRunnable fills the list later.
			// Exceptions raised while starting are only printed.
			try {
				loadFeed();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return v;
		}

		/**
		 * Both values are passed unchanged to every FeedReader call in loadFeed.
		 */
		private int itemLimit = 25;

		private int timeout = 300;

		public void loadFeed() {
			// currentUrl is a static shared by all pages, so the thread reads this page's own copy.
			final String pageUrl = urlsByTitle.get(sectionTitles[sectionIndex]);
			currentUrl = pageUrl;
			Thread thread = new Thread() {
				public void run() {
					// Index 0 looks up the first section's URL again, which is the same URL as
					// pageUrl there, and stores the result in defaultItems.
					if (sectionIndex == 0) {
						String topUrl = urlsByTitle.get(sectionTitles[0]);
						if(pageUrl.indexOf("www.youtube.com") == -1) {
							defaultItems = FeedReader.parseRssFeed(topUrl, itemLimit, timeout, true);
						} else {
							defaultItems = FeedReader.parseAtomFeed(topUrl, itemLimit, timeout);
						}
					}
					else {
						if(pageUrl.indexOf("www.youtube.com") == -1) {
							linkItems = FeedReader.parseRssFeed(pageUrl, itemLimit, timeout, true);
						} else {
							linkItems = FeedReader.parseAtomFeed(pageUrl, itemLimit, timeout);
						}
					}

					// handler was created on the thread that constructed the fragment, so the list
					// update runs there and not on this worker thread.
					handler.post(updateRunnable);
				}
			};

			thread.start();
		}

		// Handling feed list related events.
		final Handler handler = new Handler();

		// Create runnable for updating the ListView on the
		// UI thread.
		final Runnable updateRunnable = new Runnable() {
			// Runs after loadFeed's download; any exception is printed and leaves the list as it
			// was.
			public void run() {
				try {

					RssRowAdapter adapter1 = new RssRowAdapter(getActivity(), R.layout.rss_feed_row_image, linkItems);
					RssRowAdapter adapter = adapter1;
					// The adapter over linkItems built above is replaced for section 0, whose
					// items are in defaultItems.
					if (sectionIndex == 0) {
						adapter = new RssRowAdapter(getActivity(), R.layout.rss_feed_row_image,
								defaultItems);
					}

					feedList.setAdapter(adapter);
					feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if (sectionIndex == 0) {
								// Sharing the reference lets the lookup below use linkItems for
								// every section.
								linkItems = defaultItems;
							}

							final HashMap<String, String> item = linkItems.get(position);
							String link = item.get("link");
							String podcastTitle = getActivity().getIntent().getStringExtra("title");
							Intent i = null;
							// A non-null title without "Podcasts" opens the link with a plain VIEW
							// intent; a podcast title, or no title at all, marks the data as audio
							// so an audio player is offered.
							if(podcastTitle != null && podcastTitle.indexOf("Podcasts") == -1) {
								i = new Intent("android.intent.action.VIEW", Uri.parse(link));
							}
							else {
								i = new Intent("android.intent.action.VIEW");
								i.setDataAndType(Uri.parse(link), "audio/*");
							}
							startActivity(i);
						}
					});

					// Requested only after the list and its click handling are in place.
					AdManager.loadBannerAd(getActivity());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		public void S1(ListView l, View v, int position, long id) {
		}

		/**
		 * Downloads the item's link in the background and saves the text under the item's title in
		 * the reading-list folder, reporting the outcome with a toast.
		 */
		protected class DownloadArticleTask extends AsyncTask<Context, Integer, String> {
			String url, fileName;

			DownloadArticleTask(String news_title, String url) {
				this.url = url;
				fileName = news_title;
			}

			protected String doInBackground(Context... contexts) {
				return QuoteUtils.downloadUrl(url);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					super.onPostExecute(result);
					// Replace all invalid characters with blank space
					for (Character ch : new Character[] { '<', '>', ':', '"', '/', '\\', '|', '?', '*' }) {
						// For example "Q3: A/B?" becomes "Q3  A B ".
						fileName = fileName.replace(ch, ' ');
					}

					Toast toast;
					// Success is reported only when the download returned non-empty text and
					// writeTextFile returned true.
					if (result != null && !"".equals(result)
							&& ExportImport.writeTextFile(StockConstants.readingListPath, fileName, result)) {
						toast = Toast.makeText(getActivity(), "Download the item successfully.",
								Toast.LENGTH_LONG);
					}
					else {
						toast = Toast.makeText(getActivity(), "Cannot download the item.", Toast.LENGTH_LONG);
					}

					toast.show();

				}
				catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}

		public void onCreateContextMenu(ContextMenu menu, View view,
				ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, view, menuInfo);

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			HashMap<String, String> item = new HashMap<String, String>();

			// Uses the same list that the page's adapter shows, so the long-pressed position
			// matches the row.
			if (sectionIndex == 0) {
				item = defaultItems.get(info.position);
			}
			else {
				item = linkItems.get(info.position);
			}

			String title = item.get("title");
			menu.setHeaderTitle(title);

			// Id 1 (offline reading) is left out for page titles starting with "Videos" or "New
			// York Times". Id 2 (share) is always added. The condensed title carries the item's
			// title through to onContextItemSelected.
			if (!pageTitle.startsWith("Videos") && !pageTitle.startsWith("New York Times")) {
				MenuItem readItem = menu.add(0, 1, 0, "Add to offline reading list");
				readItem.setTitleCondensed(title);
			}

			MenuItem emailItem = menu.add(0, 2, 0, "Share news item with...");
			emailItem.setTitleCondensed(title);
		}

		// Handle the news item related menu actions.
		public boolean onContextItemSelected(MenuItem item) {
			// Context menu selections can be passed to every fragment of the activity, so the
			// checks below fall through to the superclass unless this page's list has an item at
			// the position whose title matches the one stored in the menu item.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			HashMap<String, String> menuItem = new HashMap<String, String>();
			if (sectionIndex == 0) {
				if (defaultItems != null && info.position < defaultItems.size()) {
					menuItem = defaultItems.get(info.position);
				}
			}
			else {
				if (linkItems != null && info.position < linkItems.size()) {
					menuItem = linkItems.get(info.position);
				}
			}

			if (menuItem == null || menuItem.size() == 0) {
				return super.onContextItemSelected(item);
			}

			String title = menuItem.get("title");
			String link = menuItem.get("link");

			if (title == null || link == null || "".equals(link) || "".equals(title)) {
				return super.onContextItemSelected(item);
			}

			// The condensed title was set to this page's item title in onCreateContextMenu; a
			// different title means the menu was built for another page.
			if (!item.getTitleCondensed().equals(title)) {
				return super.onContextItemSelected(item);
			}
			// Id 1 saves the article text for offline reading.
			if (item.getItemId() == 1) {
				DownloadArticleTask task = new DownloadArticleTask(title, link);
				task.execute(getActivity());
			}

			if (item.getItemId() == 2 && item.getTitleCondensed().equals(title)) {
				// The shared text is the item's description, a blank line, then the link.
				String text = menuItem.get("description") + "\n\n" + link;
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "News item: " + title);
				i.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(i, "Share with"));
			}

			// The superclass result is returned whether or not an action ran.
			return super.onContextItemSelected(item);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {
		// The Up arrow enabled in onCreate behaves like the back button.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
