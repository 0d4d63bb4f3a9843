/*
 * Shows personal finance blog feeds as swipeable tabs, with one list page for each ';'-separated
 * record in MarketLists.blogFeeds. onCreate splits those records into the static feedItems,
 * titles, feedLinks and imageUrls, which the static pager adapter and the fragments read later, so
 * it must run before any page is built. Each page fetches its feed on a background thread and
 * posts the rows to a Handler that fills its list. Tapping a row opens its link, a long press
 * offers sharing, and the toolbar's website item opens the link stored for the visible tab.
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

import app.defaults.MarketLists;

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

public class PersonalFinanceBlogs extends AppCompatActivity {
	
	private String[] feeds = MarketLists.blogFeeds;
	/**
	 * Sized at class load to the number of feed records and filled by onCreate, so index i is the
	 * name shown on pager page i.
	 */
	private static String[] titles = new String[MarketLists.blogFeeds.length];		
	static ArrayList<HashMap<String, String>> feedItems;
	static String currentUrl = "http://finance.yahoo.com/personal-finance/?format=rss";
	/**
	 * Starts as the first field of the first record; loadFeed overwrites it with each page's name.
	 */
	static String currentName = QuoteUtils.firstPartOfEach(MarketLists.blogFeeds, ";")[0];
	private static HashMap<String, String> imageUrls = new HashMap<String, String>();
	private static HashMap<String, String> feedLinks = new HashMap<String, String>();
	
	/**
	 * Fixed record count that getCount reports as the number of pages.
	 */
	static int feedCount = MarketLists.blogFeeds.length;
	BlogPagerAdapter pagerAdapter;
	ViewPager viewPager;
	
	/**
	 * loadFeed reads from this map the URL it fetches for a page.
	 */
	static HashMap getImageUrls() {
		return imageUrls;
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
		
		setTitle("Personal Financial Blogs");
		
		feedItems = new ArrayList<HashMap<String,String>>();
		
		// Record fields split on ';': field 0 is the name, field 2 is the link used by the website
		// item, field 3 goes into imageUrls, and field 1 is read only for i == 0. For example,
		// "A;b;c;d" gives name A, url c and imageUrls A -> d. A record with fewer than four fields
		// throws at items[3].
		for (int i = 0; i < feeds.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			String[] items = feeds[i].split(";");
			map.put("name", items[0]);
			map.put("url", items[2]);
			feedItems.add(map);
			titles[i] = items[0];
			feedLinks.put(items[0], items[2]);
			imageUrls.put(items[0], items[3]);
			if (i == 0)
				currentUrl = items[1];
		}
		
		// The adapter returns one fragment per feed.
		pagerAdapter = new BlogPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(PersonalFinanceBlogs.this));
        
        AppBarLayout bar = (AppBarLayout) this.findViewById(R.id.appbar);
        bar.setBackgroundColor(ThemeHelper.getActionBarColor(PersonalFinanceBlogs.this));
    
        // The up arrow is answered by the android.R.id.home branch of onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AdManager.loadBannerAd(this);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
       super.onCreateOptionsMenu(menu);
       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.web_menu, menu);
       return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    int itemId = item.getItemId();
	    
	    if (itemId == R.id.website) {
	    	// The lookup key is the feed name of the page shown.
	    	String name = titles[viewPager.getCurrentItem()];
	    	// Looks up field 2 of the current tab's record, stored in onCreate.
	    	String url = feedLinks.get(name);
	    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	    	return true;
	    }
	    
	    else if (itemId == android.R.id.home) {
	    	onBackPressed();
	    	return true;
	    }
	    
	    else {
	        return super.onOptionsItemSelected(item);
	    }	
	}
	
	/**
	 * Pager adapter. getCount returns feedCount and getPageTitle returns the name at that index in feedItems.
	 */
	public static class BlogPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		public BlogPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returning POSITION_NONE makes the pager drop and recreate every page when the adapter is
		 * notified of a change, instead of keeping existing fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE
			return -2;
		}

		@Override
		public Fragment getItem(int position) {
			return BlogFeedFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return feedCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads feedItems built in onCreate, so the position must be below its size.
			return feedItems.get(position).get("name");
		}
	}
				
	public static class BlogFeedFragment extends ListFragment {

	    int position;
	    List<HashMap<String,String>> items;
	    private ListView listView;
	    
	    /**
	     * Created along with the fragment, so runnables posted from the fetch thread run on the
	     * looper of the thread that built the fragment.
	     */
	    final Handler handler = new Handler();
	    
	    /**
	     * maxItems and timeout are passed straight to FeedReader.parseRssFeed.
	     */
	    private int maxItems = 25;
	    private int timeout = 300;
	    
	    static BlogFeedFragment newInstance(int num) {
	    	BlogFeedFragment f = new BlogFeedFragment();
	        Bundle args = new Bundle();
	        args.putInt("num", num);
	        f.setArguments(args);
	        return f;
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Without arguments the page falls back to index 1.
	        position = getArguments() != null? getArguments().getInt("num") : 1;
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
	        View view = inflater.inflate(R.layout.fragment_pager_list, container, false);
	        this.listView = (ListView) view.findViewById(android.R.id.list);
	        // Registering lets a long press on a row reach onCreateContextMenu.
	        registerForContextMenu(listView);
	        listView.setNestedScrollingEnabled(true);
	        
 	        try {
				// Runs each time the view is created, so a page the pager recreates fetches its
				// feed again.
				loadFeed();
			} 
	        catch (Exception e) {
				e.printStackTrace();
			}
	        return view;
	    }
	    
	    public void loadFeed() {
	    	// Also writes the shared static currentName. Because the pager builds neighbouring
	    	// pages ahead of time, this holds the last page loaded, which may not be the visible
	    	// one.
	    	final String currentName = PersonalFinanceBlogs.currentName = QuoteUtils.firstPartOfEach(MarketLists.blogFeeds, ";")[position];
	    
			final Runnable updateListRunnable = new Runnable() {
				@Override public void run() {					
					try {
						if (getActivity() == null)
							return;
						
						RssRowAdapter adapter = new RssRowAdapter(getActivity(),
							      R.layout.rss_feed_row_image, items);
						RssRowAdapter actualAdapter = adapter;
					
						listView.setAdapter(actualAdapter);
					
				        // Here position is the tapped row index, not the fragment's page index.
				        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					        @Override
					        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				    		
					        	HashMap<String, String> item = new HashMap<String, String>();
					        	item = items.get(position);
						    	String link = item.get("link");
						    	if (link != null && !"".equals(link)) {
						    		Uri uri = Uri.parse(link);
						        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						        	startActivity(intent);
						    	}
					   		}
					    });
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
					
			// The URL fetched is the imageUrls value for this page's name, which is field 3 of its
			// record. It is also stored in the static currentUrl.
			final String currentUrl = PersonalFinanceBlogs.currentUrl = (String) PersonalFinanceBlogs.getImageUrls().get(currentName);
			
			new Thread() {
				public void run() {
					// items is written on the fetch thread and read only after handler.post hands
					// control back to the handler's thread.
					items = FeedReader.parseRssFeed(currentUrl, maxItems, timeout, true);
					handler.post(updateListRunnable);
				}
			}.start();
	    }
	    
	    @Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			// info.position is the long-pressed row, looked up in the rows that loadFeed loaded.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			HashMap<String, String> item = new HashMap<String, String>();
			item = items.get(info.position);

			String title = item.get("title");
			menu.setHeaderTitle(title);
			
			// Item id 2 carries the row's title as its condensed title so that
			// onContextItemSelected can match it to this page's row.
			menu.add( Menu.NONE, 2, Menu.NONE, "Share news item with...").setTitleCondensed(title);
		}
		
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			HashMap<String,String> map = new HashMap<String,String>();
			
			// Guards against rows not yet loaded or a stale row index.
			if (items != null && info.position < items.size()) {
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
			
			// Selections are offered to every attached fragment, so this title match keeps other
			// pages from acting on another page's menu.
			if (!item.getTitleCondensed().equals(title)) {
				return super.onContextItemSelected(item);
			}
			
			// Item id 1 starts SaveBlogItemTask with the row's title and link.
			if (item.getItemId() == 1) {
				new SaveBlogItemTask(title, link).execute(getActivity());
			}
			
			if (item.getItemId() == 2 && item.getTitleCondensed().equals(title)) {
				String description = map.get("description");
				
				// For a description "Rates rise" and link L, the text is "Rates rise", a blank
				// line, then L.
				String shareText = description + "\n\n" + link;
				Intent i = new Intent( android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra( android.content.Intent.EXTRA_SUBJECT, "News item: " + title);
				i.putExtra( android.content.Intent.EXTRA_TEXT, shareText);
				Intent chooser = Intent.createChooser(i, "Share with");
				startActivity(chooser);
			}
			
			// Returns the superclass result, so the selection is not consumed here.
			return super.onContextItemSelected(item);
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
		}
		
		/**
		 * Downloads the item's link in the background, then on the main thread saves the body as a
		 * text file in the reading list folder, named after the item title.
		 */
		protected class SaveBlogItemTask extends AsyncTask<Context, Integer, String> {

			String link;
			String title;
			
			SaveBlogItemTask(String title, String link) {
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
					
					// Each listed character is replaced by a space so the title can serve as a
					// file name.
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
						// The boolean from writeTextFile decides which toast is shown.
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
