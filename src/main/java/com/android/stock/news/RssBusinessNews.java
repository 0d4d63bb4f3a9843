/*
 * Shows business news feeds from one source, chosen by the launching Intent's "title" extra, as
 * swipeable tabs with one list page per feed. onCreate picks a FeedCatalog array for that source
 * and rebuilds the static names, feedUrls, feedCount, currentUrl and currentTitle before attaching
 * the pager. The static adapter and the fragments read those statics, so onCreate must run first.
 * Each page fetches its feed on a background thread and posts the rows to a Handler. Page 0 keeps
 * its rows in defaultItems and other pages in items. Long presses offer saving to an offline
 * reading list and sharing.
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
import android.view.Menu;
import android.view.MenuInflater;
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
import com.android.stock.R;
import com.android.stock.RssRowAdapter;
import com.android.stock.AdManager;
import com.android.stock.StockConstants;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RssBusinessNews extends AppCompatActivity {

	/**
	 * Holds the Yahoo feed names until onCreate replaces them with the chosen source's names.
	 */
	private static String[] names = QuoteUtils.firstPartOfEach(FeedCatalog.yahooTopStoriesFeeds, ";");
	/**
	 * Google sections stay selected when the extra matches no known source.
	 */
	private String[] feeds = FeedCatalog.googleNewsBusinessSections;
	
	static HashMap<String, String> feedUrls = QuoteUtils.splitToMap(FeedCatalog.yahooTopStoriesFeeds, ";");
	static String currentUrl = "https://news.google.com/news/rss/headlines/section/topic/BUSINESS?ned=us&hl=en";
	static String currentTitle = "Google - Business News";
	
	/**
	 * Set from the "title" extra and prefixed to the activity and page titles.
	 */
	private static String sourceName = null;
	/**
	 * Always 0, so currentUrl and currentTitle come from the first record.
	 */
	private int index = 0;
	
	/**
	 * Static so fragments can read the visible page when they set the activity title.
	 */
	static ViewPager viewPager;
	NewsPagerAdapter pagerAdapter;
	
	static int feedCount = QuoteUtils.firstPartOfEach(FeedCatalog.yahooTopStoriesFeeds, ";").length;
	
	static String[] getNames() {
		return names;
	}
	
	static String getSourceName() {
		return sourceName;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.fragment_tabs_new);
		
		Intent intent = getIntent();
		sourceName = intent.getStringExtra("title");
		
		// The comparisons are exact and case sensitive, and the names differ, so at most one
		// branch assigns feeds. A null extra matches none, keeps the Google sections, and makes
		// currentTitle start with "null".
		if ("Google".equals(sourceName)) {
			feeds = FeedCatalog.googleNewsBusinessSections;
		}
		if ("Yahoo".equals(sourceName)) {
			feeds = FeedCatalog.yahooTopStoriesFeeds;
		}
		if ("CNN".equals(sourceName)) {
			feeds = FeedCatalog.cnnMoneyFeeds;
		}
		if ("Wall Street Journal".equals(sourceName)) {
			feeds = FeedCatalog.wsjFeeds;
		}
		if ("New York Times".equals(sourceName)) {
			feeds = FeedCatalog.nytBusinessFeeds;
		}
		if ("Market Watch".equals(sourceName)) {
			feeds = FeedCatalog.marketWatchFeeds;
		}
		if ("Barrons".equals(sourceName)) {
			feeds = FeedCatalog.barronsFeeds;
		}
		if ("FOX Business".equals(sourceName)) {
			feeds = FeedCatalog.foxBusinessFeeds;
		}
		if ("Financial Times".equals(sourceName)) {
			feeds = FeedCatalog.ftFeeds;
		} if ("Reuters".equals(sourceName)) {
			feeds = FeedCatalog.reutersFeeds;
		} if ("Reuters UK".equals(sourceName)) {
			feeds = FeedCatalog.reutersUkMobileFeeds;
		} if ("CNBC".equals(sourceName)) {
			feeds = FeedCatalog.cnbcTopicFeeds;
		}
			
		feedCount = feeds.length;
		feedUrls = QuoteUtils.splitToMap(feeds, ";");
		// Field 0 is the feed name and field 1 its URL. For source "CNN" and a first record
		// "Markets;u", currentTitle becomes "CNN - Markets" and currentUrl becomes "u".
		String[] items = feeds[index].split(";");
		
		currentUrl = items[1];
		currentTitle = sourceName + " - " + items[0];
		
		// An empty first URL returns before the pager, tabs and toolbar are set up.
		if (currentUrl == null || "".equals(currentUrl))
			return;
		
		ArrayList<HashMap<String, String>> feedItems = new ArrayList<HashMap<String,String>>();
		
		// Reallocated to the feed count so that names[i] matches pager page i.
		if (feeds.length > 0)
		    names = new String[feeds.length];
		
		for (int i = 0; i < feeds.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			items = feeds[i].split(";");
			map.put("name", items[0]);
			map.put("url", items[1]);
			feedItems.add(map);
			names[i] = items[0];
		}
		
		// The adapter returns one fragment per feed.
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(RssBusinessNews.this));
        
        AppBarLayout bar = (AppBarLayout) this.findViewById(R.id.appbar);
        bar.setBackgroundColor(ThemeHelper.getActionBarColor(RssBusinessNews.this));
    
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AdManager.loadBannerAd(this);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    
	        // The up arrow, enabled in onCreate, acts like back.
	        case android.R.id.home:
	        	onBackPressed();
	        	return true;
	
	        default:
	            return super.onOptionsItemSelected(item);
	    }	
	}

	/**
	 * Pager adapter. getCount returns feedCount and getPageTitle returns an entry of names.
	 */
	public static class NewsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return NewsFeedFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return feedCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index in range if feedCount exceeds names. With 5 names,
			// position 7 gives names[2].
			return names[position % names.length];
		}
	}
				
	public static class NewsFeedFragment extends ListFragment {

	    int position;
	    List<HashMap<String,String>> items;
	    List<HashMap<String,String>> defaultItems;
	    private ListView listView;
	    
	    /**
	     * Created with the fragment, so posted runnables run on the looper of the thread that
	     * built it.
	     */
	    final Handler handler = new Handler();
	    
	    private int maxItems = 25;
	    private int timeout = 300;
	    
	    static NewsFeedFragment newInstance(int num) {
	        NewsFeedFragment f = new NewsFeedFragment();
	        Bundle args = new Bundle();
	        args.putInt("num", num);
	        f.setArguments(args);
	        return f;
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Without arguments the page falls back to index 1.
	        position = getArguments() != null ? getArguments().getInt("num") : 1;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	View view = inflater.inflate(R.layout.fragment_pager_list, container, false);
	        this.listView = (ListView) view.findViewById(android.R.id.list);
	        registerForContextMenu(listView);
	        listView.setNestedScrollingEnabled(true);
	        
	        // Needed so that onCreateOptionsMenu is called, which sets the activity title.
	        setHasOptionsMenu(true);
 	        
 	        try {
				loadFeed();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        
	        return view;
	    }
	    
	    public void loadFeed() {
			final Runnable updateListRunnable = new Runnable() {
				@Override public void run() {					
					try {
						RssRowAdapter adapter = new RssRowAdapter(getActivity(), R.layout.rss_feed_row_image, items);
						
						// Page 0 shows defaultItems; every other page shows items.
						RssRowAdapter actualAdapter = position == 0? new RssRowAdapter(getActivity(), R.layout.rss_feed_row_image, defaultItems) : adapter;
					
						listView.setAdapter(actualAdapter);
					
				        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					        @Override
					        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    		
					        	HashMap<String, String> item = new HashMap<String, String>();
					            // The qualified field is the page index, because the parameter
					            // position here is the tapped row.
					            item = NewsFeedFragment.this.position == 0? defaultItems.get(position) : items.get(position);				    
						    	String link = item.get("link");
						    	if (link != null && !"".equals(link)) {
						    		Uri uri = Uri.parse(link);
						        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						        	startActivity(intent);
						    	}
					   		}
					    });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}			
			};
					
			// Looks up the URL by this page's name and stores it in the shared static. pageUrl
			// keeps this page's value for the thread, since currentUrl can change when other pages
			// load.
			currentUrl = feedUrls.get(getNames()[position]);
			final String pageUrl = currentUrl;
					
			new Thread() {
				public void run() {
					// The flag is false only when currentTitle, which onCreate fixed from the
					// source, begins with "CNN". It applies to every page of that source.
					boolean cleanDescription = !currentTitle.startsWith("CNN");
					
					// Page 0 fills defaultItems from the URL of names[0]; other pages fill items
					// from pageUrl.
					if (position == 0) {
						String firstUrl = feedUrls.get(getNames()[0]);
						defaultItems = FeedReader.parseRssFeed(firstUrl, maxItems, timeout, cleanDescription);
					}
					else {
						items = FeedReader.parseRssFeed(pageUrl, maxItems, timeout, cleanDescription);
					}
					handler.post(updateListRunnable);
				}
			}.start();
	    }
	    
	    @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			// Uses the pager's current item, not this fragment's page, so a page built ahead of
			// time still shows the visible tab, for example "CNN - Markets".
			getActivity().setTitle(sourceName + " - " + getNames()[viewPager.getCurrentItem()]);
		}
	    
	    @Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			HashMap<String, String> item = new HashMap<String, String>();
			// Picks the row the same way onItemClick does. If neither list is available, item
			// stays empty and the header title is null.
			if (position == 0 && defaultItems != null) {
				item = defaultItems.get(info.position);
			}
			else if (items != null && info.position < items.size()) {
				item = items.get(info.position);
			}
			
			String title = item.get("title");
			menu.setHeaderTitle(title);
			
			// The offline-save entry is hidden when currentTitle starts with "Videos" or "New York
			// Times", so it never appears for the New York Times source.
			if (!currentTitle.startsWith("Videos") && !currentTitle.startsWith("New York Times")) {
				menu.add( Menu.NONE, 1, Menu.NONE, "Add to offline reading list").setTitleCondensed(title);
		    }
			
			// Both entries carry the row title as their condensed title so that
			// onContextItemSelected can match it.
			menu.add( Menu.NONE, 2, Menu.NONE, "Share news item with...").setTitleCondensed(title);
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			HashMap<String,String> map = new HashMap<String,String>();
			
			if (position == 0 && defaultItems != null) {
				map = defaultItems.get(info.position);
			}
			else if (items != null && items.size() > info.position) {
				map = items.get(info.position);
			}
					
			if (map == null || map.size() == 0 ) {
				return super.onContextItemSelected(item);
			}
			
			String title = map.get("title");
			String link = map.get("link");
			
			if (title == null || link == null || "".equals(link) || "".equals(title)) {
				return super.onContextItemSelected(item);
			}
			
			// Every attached page receives the selection, so the title match lets only the page
			// that built the menu act on it.
			if (!item.getTitleCondensed().equals(title)) {
				return super.onContextItemSelected(item);
			}
			
			// Item id 1 saves the row through SaveNewsItemTask; id 2 shares it.
			if (item.getItemId() == 1) {
				new SaveNewsItemTask(title, link).execute(getActivity());
			}
			
			if (item.getItemId() == 2) {
				String description = map.get("description");
				String shareText = description + "\n\n" + link;
				
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, "News item: " + title);
				i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
				Intent chooser = Intent.createChooser(i, "Share with");
				startActivity(chooser);
			}
			
			// Returns the superclass result rather than consuming the selection.
			return super.onContextItemSelected(item);
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		}
		
		/**
		 * Downloads the link in the background, then on the main thread writes the body under
		 * readingListPath, named after the item title, and reports the outcome in a toast.
		 */
		protected class SaveNewsItemTask extends AsyncTask<Context, Integer, String> {

			String link;
			String title;
			
			SaveNewsItemTask(String title, String link) {
				this.link = link;
				this.title = title;
			}
			
			@Override
			protected String doInBackground(Context... params) {
				return QuoteUtils.downloadUrl(link);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					super.onPostExecute(result);
					
					// Each listed character becomes a space before the title is used as a file
					// name.
					final char[] ILLEGAL_FILENAME_CHARACTERS = { 60, 62, 58, 34, 47, 92, 124, 63, 42 };
					
					for (char c : ILLEGAL_FILENAME_CHARACTERS) {
						title = title.replace(c, ' ');
					}
					
					// An empty or failed download writes nothing and shows the failure toast.
					if (result == null || "".equals(result)) {
						Toast.makeText(getActivity(), "Cannot download the item.", Toast.LENGTH_LONG).show();
						return;
					}
					
					else {
						if (ExportImport.writeTextFile(StockConstants.readingListPath, title, result))
							Toast.makeText(getActivity(), "Download the item successfully.", Toast.LENGTH_LONG).show(); 
						else  {
							Toast.makeText(getActivity(), "Cannot download the item.", Toast.LENGTH_LONG).show();
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
