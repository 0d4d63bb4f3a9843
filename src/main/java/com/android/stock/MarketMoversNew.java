/*
 * Shows stock movers in four swipeable tabs (actives, gainers, losers, ETFs) for the market picked
 * from the US, CA and UK menu items, scraping each list from a finance web page. The activity
 * installs a pager adapter whose pages are MoversFragment instances, one per tab index. Each
 * fragment builds its URL from the static marketIndex and its own tab index, runs scrapeMovers on
 * a background thread and posts the rows back through a Handler to fill its list. Picking a market
 * sets marketIndex and calls setupTabs, which replaces the adapter so every page is rebuilt
 * against the new host. Tapping a row opens quote details for that symbol.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MarketMoversNew extends AppCompatActivity {
	ViewPager viewPager;
	/**
	 * Static so each fragment's update runnable can call notifyDataSetChanged on whichever adapter
	 * setupTabs installed last.
	 */
	static MarketsPagerAdapter pagerAdapter;
	
	/**
	 * Page count returned by the adapter; setupTabs and loadMovers reset it to tabTitles.length,
	 * which is 4, before pages are shown.
	 */
	static int tabCount = 10;

	private static String currentTitle = "Markets";

	static String defaultUrl = "https://finance.yahoo.com/most-active";
	/**
	 * Host for the chosen market, recomputed from marketIndex in every loadMovers call.
	 */
	static String marketUrl = "";
	public static String[] tabTitles = new String[] { "Actives", "Gainers", "Losers", "Top ETFs"};

	static String getCurrentTitle() {
		return currentTitle;
	}

	/**
	 * Selected market: 0 is US, 1 is CA, 2 is UK; set by the options menu and read by each
	 * fragment when it loads.
	 */
	static int marketIndex = 0;


	/**
	 * Downloads the page at url and returns one nine-slot String array per table row after the
	 * header row, the first row whose text contains "Symbol". Any exception is printed and the
	 * rows gathered so far are returned, so a failed fetch gives an empty list rather than null.
	 * Slots for cells that are absent stay null.
	 */
	@SuppressLint("NewApi")
	static public List<String[]> scrapeMovers(String url) {

		List<String[]> movers = new ArrayList<String[]>();
		
		// Lifts StrictMode limits for the calling thread so the blocking network call is not
		// rejected; loadMovers calls this from its own worker thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			    .permitAll().build());
		
		try {

			 Connection conn = Jsoup.connect(url)
				     .userAgent("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0");
			 
			Document rank = conn.get();
			Elements trouver = rank.getElementsByTag("tr");
			boolean hit = false;

			for (Element tds : trouver) {

				String tr_text = tds.text();
				// hit flips only after the header row has been checked here, so the header itself
				// never becomes a data row.
				if (hit) {
					String[] row = new String[9];

					Elements tds_nth = tds.getElementsByTag("td");
					int i = 0;

					// i is the next slot to fill; it advances once per cell, not at all for a
					// skipped empty first cell, and by two for a split symbol cell.
					for (Element ttd : tds_nth) {
								String td_text = ttd.text().trim();
								if (i == 0 && ttd.getElementsByTag("a") != null) {
									td_text = ttd.getElementsByTag("a").text()
											.trim();
									// "SYMBOL Name" cell: split into symbol and title
									if (td_text.indexOf(" ") > 0) {
										// For anchor text "XYZ Example Inc", slot 0 gets "XYZ" and
										// slot 1 gets the anchor's title attribute, then the loop
										// moves to the next cell with i at 2.
										String title = ttd
												.getElementsByTag("a").get(0)
												.attr("title");
										row[i++] = td_text.substring(0,
												td_text.indexOf(" "));
										row[i++] = title;
										continue;
									}
								}
								// The third slot takes the text of the cell's first fin-streamer
								// element. A cell without one uses the cell text instead.
								if (i == 2
										&& !ttd.getElementsByTag("fin-streamer").isEmpty()) {
									row[i] = ttd.getElementsByTag(
											"fin-streamer").get(0).text();
								} else {
									// An empty cell in the first position is dropped without
									// advancing i, so the next cell becomes the symbol.
									if (i == 0 && "".equalsIgnoreCase(td_text)) {
										continue;
									}

									// Cells past the ninth are not stored, though i keeps
									// counting.
									if (i < 9) {
										row[i] = td_text;
									}
								}
								i++;

					}// end for tds
					movers.add(row);
				}
				if (tr_text.contains("Symbol"))
					hit = true;
			} // end for elements

			
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return movers;
	}

   private void setupTabs() {
	  
        // Resets the title to the first tab, which each new fragment reads in onCreateView.
        currentTitle = tabTitles[0];
         

        tabCount = tabTitles.length;
        
		// A fresh adapter on every call makes the pager drop its old pages, so a market change
		// reloads all tabs with the new marketIndex.
		pagerAdapter = new MarketsPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
        
    // Give the TabLayout the ViewPager
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setupWithViewPager(viewPager);
      
    // Fixed mode spreads the tabs across the width; the layout's toolbar is then hidden and the
    // activity's action bar, when present, is shown to hold the market menu.
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.GONE);
    if (getSupportActionBar() != null) {
    	getSupportActionBar().show();
    }
   
    }
    @Override
    public void onBackPressed() {
    	// If back handling throws IllegalStateException, the activity is finished directly instead
    	// of crashing.
    	try {
    		super.onBackPressed();
    	} 
    	catch (java.lang.IllegalStateException ise) {
    		finish();
    	}

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)   { 
    	 // Ad banner visibility follows the new orientation before the framework applies the
    	 // change.
    	 AdManager.setAdLayoutVisible(this, newConfig.orientation);
    	   super.onConfigurationChanged(newConfig); 
    	 
    	}  
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.applyWindowTheme(this, true);		
		setContentView(R.layout.fragment_tabs_new1);
		this.setTitle("Movers");
		setupTabs();
		
		
	}
   	
   /**
    * Reads the static tabTitles and tabCount; each page is a MoversFragment built for its
    * position, and getPageTitle indexes tabTitles, so tabCount must not exceed that array's
    * length.
    */
   public static class MarketsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

	   public MarketsPagerAdapter(FragmentManager fm) {
	     super(fm);
	   }

	   @Override
	   public CharSequence getPageTitle(int position) {
	       return tabTitles[position];
	   }

	   @Override
	   public int getCount() {
	       return tabCount;
	   }

	   @Override
	   public Fragment getItem(int i) {
	       return MoversFragment.newInstance(i);
	   }
	   
	}

   	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		    // Item ids 0, 1 and 2 are the marketIndex values handled in onOptionsItemSelected.
		    menu.add(0, 0, 0, "US").setShowAsAction(
				    MenuItem.SHOW_AS_ACTION_ALWAYS);
		    menu.add(0, 1, 0, "CA").setShowAsAction(
				    MenuItem.SHOW_AS_ACTION_ALWAYS);
		    menu.add(0, 2, 0, "UK").setShowAsAction(
				    MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

   	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		// Each market item stores its index and rebuilds the tabs; fragments read marketIndex when
		// their views are created.
		case 0:
			marketIndex = 0;
			setupTabs();
			return true;
		case 1:
			
			marketIndex = 1;
			setupTabs();
			
			return true;
			
			
		case 2:
			
			marketIndex = 2;
			setupTabs();
			
			return true;
			
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One pager page: keeps its tab index, the scraped rows and their symbols, and fills its list
	 * once the background load posts back.
	 */
	public static class MoversFragment extends ListFragment {
		int tabIndex;
	
		List<String[]> movers;
	
		TextView emptyView;
		private ListView listView;
	
		/**
		 * Created with the fragment, so runnables posted to it run on the thread that built it,
		 * the UI thread when the pager creates pages.
		 */
		final Handler handler = new Handler();
		String url = "";
		/**
		 * Symbols of the loaded rows in list order, passed to the quote screen as its titles.
		 */
		ArrayList<String> symbols = new ArrayList<String>();
		static MoversFragment newInstance(int num) {
			MoversFragment f = new MoversFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;		
		}
	
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	
			// Tab index from the "num" argument set by newInstance, or 0 when there are no
			// arguments.
			tabIndex = getArguments() != null ? getArguments().getInt("num") : 0; 
	
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_pager_list, container,
					false);
			emptyView = (TextView) v.findViewById(android.R.id.empty);
			listView = (ListView) v.findViewById(android.R.id.list);
			// Loading starts on every view creation, so a recreated page fetches its list again.
			try {
				
				String title = MarketMoversNew.getCurrentTitle();
			
			 loadMovers(title);
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
	
	
	
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState) {
		}
	
		public void loadMovers(String mcap) {
			tabCount = tabTitles.length;
			String title = tabTitles[tabIndex];
			if (marketIndex == 0)
				marketUrl = defaultUrl;
			if (marketIndex == 1)
				marketUrl = defaultUrl.replace("finance.yahoo.com", "ca.finance.yahoo.com");
			if (marketIndex == 2)
				marketUrl = defaultUrl.replace("finance.yahoo.com", "uk.finance.yahoo.com");
			
			// A tabIndex above 3 matches no branch and keeps the previous url.
			if (tabIndex == 0) {
					url = marketUrl;
				}
			if (tabIndex == 1) {
					url = marketUrl.replace("most-active", "gainers");
				}
			if (tabIndex == 2){
					url = marketUrl.replace("most-active", "losers");
				}
			if (tabIndex == 3){
					url = marketUrl.replace("most-active", "etfs");
				}
			
			
			Thread t = new Thread() {
	
				public void run() {
	
					// Network work runs here off the UI thread; the result goes back through
					// handler, so views are touched only in updateRunnable.
					movers = scrapeMovers(url);

					handler.post(updateRunnable);
	
					}
	
			};
	
			t.start();
	
	}
	
	
	
		/**
		 * Shows the rows or an empty message. The empty branch returns before
		 * notifyDataSetChanged; in every other case, even after an exception, the adapter is
		 * notified.
		 */
		final Runnable updateRunnable = new Runnable() {
	
			public void run() {
	
				try {
	
					if (movers == null || movers.size() == 0) {
						emptyView.setText("No data available at this time.");
						return;
					} else {
	
						MarketMoversAdapter mosa = new MarketMoversAdapter(
								getActivity(), movers);
						
						getListView(MoversFragment.this).setAdapter(mosa);
						// Symbols are appended in row order, so symbols index i matches list
						// position i.
						for (int i = 0; i < movers.size(); i++) {
							
							String[] sa = movers.get(i);
							symbols.add(sa[0]);
						}
						
						
						getListView(MoversFragment.this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					          @Override
					          public void onItemClick(AdapterView<?> a, View v, int i, long id) {
					        	  String[] sa = movers.get(i);
					        	  String market = "US";
					        	  
					        	  // A symbol with an exchange suffix is sent as the UK market, any
					        	  // other as US.
					        	  if (QuoteUtils.hasExchangeSuffix(sa[0]))
										market = "UK";
					        	    
											Intent intent = new Intent(getActivity(), QuoteDetails.class);
										
										Bundle bundle = new Bundle();

										bundle.putString("symbol", sa[0]);
										bundle.putString("market", market);
										
										bundle.putString("title", sa[0]);
										bundle.putStringArray("titles", symbols.toArray(new String[symbols.size()]));
										intent.putExtras(bundle);
										startActivity(intent);
							  	        
					        	  }
					        });
						AdManager.loadBannerAd(getActivity());

					}
					} catch (Exception e) {
					e.printStackTrace();
				}
				pagerAdapter.notifyDataSetChanged();
			}
	
		};
	
		 @Override public void onListItemClick(ListView l, View v, int position, long id) {

		}
	    /**
	     * Returns the ListView this fragment inflated in onCreateView rather than going through
	     * ListFragment's own lookup.
	     */
	    static ListView getListView(MoversFragment f) {
			return f.listView;
		}
	}
}
