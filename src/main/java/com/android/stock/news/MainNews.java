/*
 * Shows a tabbed business-news reader. The activity reads a saved, comma-separated tab order from
 * shared preferences, falling back to the major business feed titles, and hands it to a state
 * pager adapter. Each page is a fragment that fetches its feed on a worker thread and posts the
 * parsed items back to the main thread for its RecyclerView. The tab titles live in a static array
 * shared by the activity, the adapter and every fragment, so it must be set before the pager gets
 * its adapter. Returning from the sort editor with request code 0 rebuilds the pages; an item's
 * context menu offers saving to the reading list or sharing.
 */
package com.android.stock.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.defaults.FeedCatalog;
import app.defaults.MarketLists;
import app.defaults.NewsAdapter;

import com.android.stock.AdManager;
import com.android.stock.ExportImport;
import com.android.stock.FeedReader;
import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.StockConstants;
import com.android.stock.ThemeHelper;
import com.android.stock.Twitter4Stock;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainNews extends AppCompatActivity {
	  
	/**
	 * Starts as the first element firstPartOfEach returns for the major business feeds split on
	 * ";"; each call to loadFeed overwrites it.
	 */
	static String currentTitle = QuoteUtils.firstPartOfEach(FeedCatalog.majorBusinessFeeds, ";")[0];
	/**
	 * Each fetch overwrites this with the URL it resolved, which is null when the tab title has no
	 * catalog entry.
	 */
	static String feedUrl = "https://news.google.com/news/rss/headlines/section/topic/BUSINESS?ned=us&hl=en";
	static int tabCount = FeedCatalog.majorBusinessFeeds.length;
	/**
	 * Reset to a new empty list on each onCreate.
	 */
	static ArrayList<HashMap<String, String>>  newsItems = null;
	/**
	 * Tab order. It is set in onCreate and after the sort editor returns, and read by the adapter
	 * for the count and titles and by each fragment to find its title by index.
	 */
	private static String[] sortedTitles;
	
	/**
	 * Filled from the launching intent's "title" extra and used only to pick the first tab shown.
	 */
	private String selectedTitle = null;
	ViewPager viewPager;
	NewsPagerAdapter pagerAdapter;
	
	public static class NewsTabFragment extends Fragment {
		
		/**
		 * Created with the fragment on the main thread, so runnables posted here run on the UI
		 * thread.
		 */
		final Handler handler = new Handler();
		int tabIndex;
		String feedTitle;
		RecyclerView recyclerView;
		NewsAdapter newsAdapter;
		/**
		 * Tab 0 keeps its items in primaryTabItems and every other tab in otherTabItems; each
		 * fragment instance has its own fields.
		 */
		List<HashMap<String,String>> primaryTabItems, otherTabItems;
		/**
		 * Passed to the feed parsers as the item cap and the timeout.
		 */
		private int itemLimit = 25;
		private int timeoutMillis = 300 ; 
		
		/**
		 * Stores the tab position under "num"; onCreate reads it back, so the index survives when
		 * the state pager adapter recreates the fragment.
		 */
		static NewsTabFragment newInstance(int num) {
			NewsTabFragment f = new NewsTabFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}
		
	    public void loadFeed() {
	    	
	    	// currentTitle is static and shared by every tab, so it holds whichever tab called
	    	// loadFeed last; the worker thread and the context menu use this tab's own title.
	    	final String tabTitle = MainNews.getSortedTitles()[tabIndex];
	    	feedTitle = tabTitle;
	    	currentTitle = tabTitle;
	        // Parsing runs off the main thread; the lists are only handed to views in
	        // updateUiTask, after handler.post.
	        Thread thread = new Thread() {
	            @Override
	            public void run() {
	            	
	            	Map<String,String> feedSet = QuoteUtils.splitToMap(FeedCatalog.majorBusinessFeeds, ";");
	            	String url = feedSet.get(tabTitle);
	            	MainNews.feedUrl = url;
	            	
	            	// A title with no catalog entry, for example one kept in a saved order,
	            	// returns without posting, so that tab's list never gets an adapter.
	            	if (url == null) { 
						return; 
	            	} else if (tabIndex == 0) {
		            	String feedUrlFirst = url;
		            	
		            	if (feedUrlFirst.indexOf("www.youtube.com") == -1) {
		            		primaryTabItems = FeedReader.parseRssFeed(feedUrlFirst, itemLimit, timeoutMillis, true);
		            	} else {
		            		primaryTabItems = FeedReader.parseAtomFeed(feedUrlFirst, itemLimit, timeoutMillis);
		            	}
						
					} else {
		            	if (url.indexOf("www.youtube.com") == -1) {
	            			otherTabItems = FeedReader.parseRssFeed(url, itemLimit, timeoutMillis, true);		            			 
	            		} else {
	            			otherTabItems = FeedReader.parseAtomFeed(url, itemLimit, timeoutMillis);
	            		}
	            	}
	            	
	    			// Posted whatever the parser returned, including null.
	    			handler.post(updateUiTask);
	            }
	        };
	        
	        thread.start();
	    }
	    
	    /**
	     * Builds a new adapter from this tab's list on every update; any exception is printed and
	     * the list is left as it was.
	     */
	    final Runnable updateUiTask = new Runnable() {
	        public void run() {
	        	
	        	try {
	        		
	        		if (tabIndex == 0) {
	        			newsAdapter = new NewsAdapter(primaryTabItems);
	        		} else {
	        			newsAdapter = new NewsAdapter(otherTabItems);
	        		}
	        		
	        		recyclerView.setAdapter(newsAdapter);
	        		recyclerView.setHasFixedSize(true);
	        		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); 		
					// Also loads a banner ad into the hosting activity after each feed update.
					AdManager.loadBannerAd(getActivity());
	        		
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}

	        }
	    };
	
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			
			HashMap<String, String> selectedItem = new HashMap<>();
   			List<HashMap<String,String>> all = this.tabIndex == 0 ? primaryTabItems : otherTabItems;
   			
   			// info.position indexes the same list that was handed to this tab's NewsAdapter.
   			selectedItem = all.get(info.position);
            
   			String title = (String) selectedItem.get("title"); 
			
			menu.setHeaderTitle(title);
			
			// Tabs whose title starts with "Videos" or "New York Times" only get the share option.
			if (!feedTitle.startsWith("Videos")
					&& !feedTitle.startsWith("New York Times")) {
				// The item's title goes in the condensed title so onContextItemSelected can check
				// that the selection still refers to this entry; id 1 saves and id 2 shares.
				menu.add(0, 1, 0, "Add to offline reading list").setTitleCondensed(title);
			}

			menu.add(0, 2, 0, "Share news item with...").setTitleCondensed(title);			
		}
		  	
	  	@Override
	  	public boolean onContextItemSelected(MenuItem item) {
	  	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	  	    HashMap<String, String> selectedItem = new HashMap<>();
	  	    
	  	  // The position is checked against this fragment's list; a missing list or an
	  	  // out-of-range position leaves selectedItem empty, and the call is passed on.
	  	  if (this.tabIndex == 0) {
	  		if(this.primaryTabItems != null && info.position < this.primaryTabItems.size()) { 
	  			selectedItem = this.primaryTabItems.get(info.position);
	  		}
	  	  } else if (this.otherTabItems != null && info.position < this.otherTabItems.size()) {
	  			selectedItem = this.otherTabItems.get(info.position);
	  	  }
	  	          	    
  	      if(selectedItem == null || selectedItem.size() == 0) {
  	    	return super.onContextItemSelected(item);
  	      }
  	    
  		  String description = "";  
  		  
  		  String title = (String) selectedItem.get("title"); 
  		  String link = (String) selectedItem.get("link"); 
  		    
  		  if (title == null || link == null ||  "".equals(link) || "".equals(title) ) {
			return super.onContextItemSelected(item);
  		  }
  		   
  		  // The menu item was created for another entry
  		  if (!item.getTitleCondensed().equals(title)) {
  			return super.onContextItemSelected(item);
  		  }
  		  
  		  if (item.getItemId() == 1 ) {
  			  // The download runs in the background; its result is reported in onPostExecute on
  			  // the main thread.
  			  new DownloadItemTask(title, link).execute(getActivity());
  		  } 
  		  
  		   if (item.getItemId() == 2 && item.getTitleCondensed().equals(title)) {
  			   // The share text is the description, a blank line, then the link; if the map has no
  			   // description, concatenation yields the text "null".
  			   description = (String) selectedItem.get("description");
				description = description + "\n\n" + link;

				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "News item: " + title);
				sendIntent.putExtra(Intent.EXTRA_TEXT, description);
				startActivity(Intent.createChooser(sendIntent, "Share with"));
			
  		   }
		  
	  	   // Returns the default result even after handling the item.
	  	   return super.onContextItemSelected(item);
	  	}
	  	
		/**
		 * An inner class of the fragment so its toasts can use the fragment's activity; the
		 * Context argument passed to execute is not read.
		 */
		protected class DownloadItemTask extends AsyncTask<Context, Integer, String> {

			String link;
			String title;
			
			DownloadItemTask(String title, String link){
				this.link = link;
				this.title = title;
			}

			@Override
			protected String doInBackground(Context... context) {
				
				// Runs off the UI thread; a null or empty result is reported as a failed download.
				return QuoteUtils.downloadUrl(link);
			}

			@Override
			protected void onPostExecute(String str) {
				try {
					super.onPostExecute(str);
					// Characters not allowed in file names
					char[] specialChars = new char[] { '<', '>', ':', '"', '/',
							'\\', '|', '?', '*' };
							
					// Each listed character becomes a space, so "A/B: news?" turns into "A B  news
					// " before it is used as a file name.
					for (int i = 0; i < specialChars.length; i++) {
						this.title = this.title.replace(specialChars[i], ' ');
					}

					if (str == null || "".equals(str)) {

						Toast.makeText(NewsTabFragment.this.getActivity(), "Cannot download the item.",
								Toast.LENGTH_LONG).show();

					} else {

						// The cleaned title is the file name under the reading list path, and the
						// toast reports writeTextFile's boolean.
						boolean flagA = ExportImport.writeTextFile(
								StockConstants.readingListPath, this.title,
								str);

						Toast.makeText(
								NewsTabFragment.this.getActivity(),
								flagA ? "Download the item successfully."
										: "Cannot download the item.",
								Toast.LENGTH_LONG).show();
					}
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} 
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A fragment without arguments defaults to tab 1, not 0.
			tabIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			
			try {
				// The fetch starts before the view exists. Its result is posted to the main
				// thread, which is busy in this method, so recyclerView is assigned below before
				// the update can run.
				loadFeed();			
			} catch (Exception e) {
				e.printStackTrace();
			}
							
			View v = inflater.inflate(R.layout.recycler_view, container, false);

			// The root of the inflated layout is the RecyclerView itself.
			recyclerView = (RecyclerView) v;

			return v;
		}
	}
	
	public static class NewsPagerAdapter extends FragmentStatePagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The count comes from the sorted titles, so getPageTitle stays within that array.
			return MainNews.getSortedTitles().length;
		}

		// Makes the pager recreate its pages when the data set changes
		@Override
		public int getItemPosition(Object object) {
			// Every page is dropped on notifyDataSetChanged, so a new tab order rebuilds all
			// fragments.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return MainNews.getSortedTitles()[position];
		}

		@Override
		public Fragment getItem(int pos) {
			return NewsTabFragment.newInstance(pos);
		}
	}
	
	static String[] getSortedTitles() {
		return sortedTitles;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (RESULT_OK == resultCode) {
            // Only request code 0, the tab-order editor started from the edit menu item, reloads
            // the order.
            if (requestCode == 0) {
            	String itemsKey = "SORTED_TOP_ITEMS_KEY";
            	String defaultItems[]  = QuoteUtils.firstPartOfEach(FeedCatalog.majorBusinessFeeds, ";");
            	SharedPreferences p = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
            	String sortedRssTitles = p.getString(itemsKey, null);
            		
            	if (sortedRssTitles != null) {
            		// For example, a saved "A,B,C" gives three tabs in that order.
            		sortedTitles = sortedRssTitles.split(",");
            		
            	} else {
            		sortedTitles = defaultItems;
            	}
            	
            	// A fresh adapter is attached so the pager rebuilds its pages and the tab strip
            	// from the new sortedTitles.
            	pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
        		pagerAdapter.notifyDataSetChanged();
        		viewPager.setAdapter(pagerAdapter);
        		
            }
        }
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
		setTitle("News");
		
		newsItems = new ArrayList<>();
	
		// The field is null on each new activity, so the title always comes from the intent here.
		if(selectedTitle == null) {
			selectedTitle = getIntent().getStringExtra("title");
		}
	    String itemsKey = "SORTED_TOP_ITEMS_KEY";
        String defaultItems[]  = QuoteUtils.firstPartOfEach(FeedCatalog.majorBusinessFeeds, ";");
        
        SharedPreferences p = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
        String sortedTitlesValue = p.getString(itemsKey, null);
        
		if(sortedTitlesValue != null) {
			sortedTitles = sortedTitlesValue.split(",");			
		} else {
			sortedTitles = defaultItems;
		}
        
        int selectedTabIndex = 0;
		// The last matching title wins; with no match or no extra, the pager opens on tab 0.
		for (int i=0; i<sortedTitles.length; i++) {
			if(selectedTitle != null && selectedTitle.equals(sortedTitles[i])) {
				selectedTabIndex = i;
			}
		}
		
		pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// getCount reads sortedTitles, so the array must be filled above before this adapter is
		// attached.
		viewPager.setAdapter(pagerAdapter);

		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		
		AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Set after the tab layout is bound, so the tab strip follows the chosen page.
		viewPager.setCurrentItem(selectedTabIndex);
	}
	
	/**
	 * Packs the preference key, the default titles and a tab id into the extras for the sort
	 * editor activity.
	 */
	public static Intent createSortedItemsIntent(Context context, Class<?> cls, int tabId, String itemsKey, String[] defaultItems) {
		
		Intent itt = new Intent(context, cls);
		
		Bundle bundle = new Bundle();
		bundle.putString("sorted_key", itemsKey);
		bundle.putStringArray("defaultItems", defaultItems);
		bundle.putInt("tabId", tabId);
		
		itt.putExtras(bundle);
		
		return itt;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mMenuInflater = getMenuInflater();  
		mMenuInflater.inflate(R.menu.news_home_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
        switch(id) {
            case android.R.id.home: {
            	onBackPressed();
            	return true;
            } case R.id.edit: {            	
            	Intent intent = MainNews.createSortedItemsIntent(this, SortedNewsItems.class, 0, "SORTED_TOP_ITEMS_KEY", QuoteUtils.firstPartOfEach(FeedCatalog.majorBusinessFeeds, ";"));
            	// Only this editor is started for a result, with request code 0, so its return
            	// refreshes the tabs; the other entries are plain starts.
            	startActivityForResult(intent, 0);
            	return true;
            }
            case R.id.majorNews: {
            	
            	Intent intent = createSortedItemsIntent(this, SortedNewsItems.class, 1, "SORTED_RSS_ITEMS", MarketLists.topSources);           	
            	startActivity(intent);            
                
            	return true;
            }
            case R.id.website: {
            	startActivity(new Intent(this, WebSiteList.class));
            	return true;
            }         
            case R.id.video: {
            	
            	Intent intent = createSortedItemsIntent(this, SortedNewsItems.class, 3, "SORTED_MORE_ITEMS", MarketLists.videoSources);
            	startActivity(intent);
            	return true;
            }        
            case R.id.more: {
            	
            	Intent itt = createSortedItemsIntent(this, SortedNewsItems.class, 4, "SORTED_SOCIAL_KEY", MarketLists.blogCategories);
            	startActivity(itt); 
            	
            	return true;
            }            
            case R.id.action_search: {
            	startActivity(new Intent(this, SearchNews.class));
            	return true;
            }
            case R.id.twitter: {
    			startActivity(new Intent(this, Twitter4Stock.class));
    			return true; 
    		}
            case R.id.facebook: {
				startActivity(new Intent(this, Fackbook.class));
				return true;            	
            }
            default: return super.onOptionsItemSelected(item);
        }
	}
}
