/*
 * Shows symbol groups as swipeable tabs, one MarketQuoteFragment per "title:symbols" entry in the
 * intent's defaultItems array. Each fragment downloads its group's quotes on a background thread
 * and posts updateTask to a main-thread Handler. updateTask parses and sorts the rows, fills the
 * list, and on item click opens QuoteDetails. State is shared through statics: onCreate must set
 * items, tabCount and pagerAdapter before any fragment runs, because fragments read items and call
 * pagerAdapter. Tab 0 is special-cased to fetch the first group into symbolQuotes. The options
 * menu also offers a dialog for choosing the default market page.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class MarketIndex extends AppCompatActivity {

	/**
	 * Starts at 10. onCreate and every loadQuotes reset it to the number of defaultItems entries.
	 */
	static int tabCount = 10;
    ViewPager viewPager;
	static MarketPagerAdapter pagerAdapter;
	private static String marketTitle = "Markets";
	static String dowQuote="";
	static private String selectedItem = "";
	private static String[] items;
	
    public static class MarketPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public MarketPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);

		}

		@Override
		public int getCount() {

			return tabCount;
		}
		
        @Override
        public CharSequence getPageTitle(int position) {

    		// The modulo keeps the index in range if tabCount exceeds the number of titles: with 3
    		// titles, position 4 shows titles[1].
    		String[] titles = QuoteUtils.firstPartOfEach(getItems(),":");
    		return titles[position % titles.length];
        }
        @Override
        public Fragment getItem(int position) {

            // Fragments are created on demand from the position alone. The state adapter may
            // rebuild them after they have been destroyed.
            return MarketQuoteFragment.newInstance(position);
        }

    }

	public static class MarketQuoteFragment extends ListFragment {

		/**
		 * Created along with the fragment, so posted tasks run on the thread that created it,
		 * which lets updateTask touch the ListView.
		 */
		final Handler handler = new Handler();
		
        int tabIndex;

        private String quotes;
        private String symbolQuotes;
        private ListView listView;
        String symbol = "";
        private String[] items;

        /**
         * Runs on the main thread once loadQuotes' worker has stored the downloaded text. Tab 0
         * lists rows from symbolQuotes, and other tabs list rows from quotes. An empty or null
         * sorted list returns early, and that return also skips notifyDataSetChanged.
         */
        final Runnable updateTask = new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					List<String[]> rowData;
					List<String[]> sortList;
					rowData = QuoteUtils.parseCsvQuotes(quotes, "US");
					sortList = rowData;
					// The index tab lists the individual index symbols
					if (tabIndex==0) {
						sortList = QuoteUtils.parseCsvQuotes(symbolQuotes, "US");
					}
					sortList = ThemeHelper.sortRowsByChange(sortList);
					if(sortList==null||sortList.size()==0)
						return;
					
					MarketAdapter notes = new MarketAdapter(
							getActivity(), sortList);
					listView.setAdapter(notes);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, 
					    		int position, long id) {
					    	// The row is found by re-parsing and re-sorting the same text the list
					    	// was built from, so position maps to the matching row only if
					    	// sortRowsByChange orders the rows the same way both times.
					    	if (tabIndex==0) {
								quotes = symbolQuotes;
							}
					    	
					    	String[] data = (String[])ThemeHelper.sortRowsByChange(QuoteUtils.parseCsvQuotes(quotes, "US")).get(position);
					    	
					    	// This uses the symbol to decide where the data should come from
						
					    	// assume US
					    	String market="US";
					    	// A symbol such as "VOD.L" contains ".", so it is sent as market "UK".
					    	// Plain symbols stay "US".
					    	if (QuoteUtils.hasExchangeSuffix(data[0])||data[0].indexOf(".")!=-1)
					    		market = "UK";

							Intent i = new Intent(getActivity(),
									QuoteDetails.class);
							Bundle bundle = new Bundle();
							
							bundle.putString("symbol", data[0]);
							bundle.putString("market", market);
							bundle.putString("title",QuoteUtils.firstPartOfEach(items,":")[tabIndex]);
							String m = items[tabIndex];
							// Keeps the text after the first colon and splits it on commas:
							// "Bond:AAA,BBB" gives titles ["AAA","BBB"].
							m = m.substring(m.indexOf(":")+1);
							bundle.putStringArray("titles", m.split(","));
							i.putExtras(bundle);

							startActivity(i);    			
					    }
					});
					AdManager.loadBannerAd(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after a successful update and also after a caught exception, so the tab
				// titles and count are refreshed from the current static state.
				pagerAdapter.notifyDataSetChanged();

			}
		};
 
        /**
         * The tab position travels in the arguments bundle under "num", which onCreate reads back
         * after any recreation.
         */
        static MarketQuoteFragment newInstance(int num) {
        	MarketQuoteFragment f = new MarketQuoteFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        public MarketQuoteFragment() {
         }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        }

         /** Called when the fragment is first created. */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the fragment acts as tab 0.
            tabIndex = ((getArguments() != null) ? getArguments().getInt("num") : 0);
        	
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_pager_list, container, false);
            
            listView = (ListView)v.findViewById(android.R.id.list);
            
            listView.setNestedScrollingEnabled(true);

            try {
	            // A failure while loading is only logged. The view is still returned with an empty
	            // list.
	            loadQuotes(getMarketTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            return v;
        }
        

		/**
		 * Reads the groups from the host activity's intent. selectedItem is static, so each
		 * fragment overwrites it, and the fetch uses the copy this fragment took. When a tab's group is missing or empty,
		 * the default "Index" group is used.
		 */
		public void loadQuotes(String reqTitle) {
	    	// Fails with a NullPointerException, caught in onCreateView, if the host intent has no
	    	// defaultItems.
	    	items = getActivity().getIntent().getStringArrayExtra("defaultItems");
	        tabCount = items.length;
	    	String title = QuoteUtils.firstPartOfEach(items,":")[tabIndex];
	    	setSelectedItem((String)QuoteUtils.splitToMap(items,":").get(title));
	    	if (getSelectedItem()==null||"".equals(getSelectedItem()))
	    		setSelectedItem((String)QuoteUtils.splitToMap(StockConstants.symbolGroups,":").get("Index"));
	    	// Copied into a final local before the thread starts, because another fragment's
	    	// loadQuotes may overwrite the static selectedItem before this fetch runs.
	    	final String selectedGroup = getSelectedItem();
	        
			// The network fetch runs off the main thread. Only the resulting strings cross back,
			// via handler.post.
			new Thread() {
		        public void run() {
					if (tabIndex==0) {
						// The index tab requests all of its index symbols
						symbol = (String)QuoteUtils.splitToMap(items,":").get(QuoteUtils.firstPartOfEach(items,":")[0]);
				        // Both fetches use the same field string and market. Only the symbol list
				        // and the target field differ.
				        symbolQuotes = QuoteUtils.buildQuoteData(symbol, "snl1c1p2voghwj1rdyt1d1xpmt8a2eabq", "US");
					} else {
						quotes = QuoteUtils.buildQuoteData(selectedGroup, "snl1c1p2voghwj1rdyt1d1xpmt8a2eabq", "US");
					}

			        handler.post(updateTask);
		        }
			}.start();			
		}
        		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Ad visibility is updated for the new orientation before the superclass handles the
		// change.
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ThemeHelper.applyWindowTheme(this, false);

        setContentView(R.layout.fragment_tabs_new);

        // Use the title passed in the intent, if any
        if (getIntent().getStringExtra("title") != null)
        	marketTitle = getIntent().getStringExtra("title");
        
        // The title from the intent is shown here. marketTitle is then overwritten with the first
        // group's title, which is what fragments later pass to loadQuotes.
        this.setTitle(marketTitle);
        dowQuote = getIntent().getStringExtra("dowQuote");

        items = getIntent().getStringArrayExtra("defaultItems");
    	marketTitle = QuoteUtils.firstPartOfEach(items,":")[0];
        tabCount = items.length;
        // Created before the ViewPager gets it, and fragments call notifyDataSetChanged on this
        // static, so it must exist before any tab loads.
        pagerAdapter = new MarketPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // support tool bar
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout abl = (AppBarLayout)this.findViewById(R.id.appbar);
        abl.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Any tabId other than -1 hides both the toolbar and the action bar.
        int tabId = getIntent().getIntExtra("tabId", -1);
        
        if (tabId!=-1) {
        	toolbar.setVisibility(View.GONE);
        	
        	if (getSupportActionBar()!=null)
        		getSupportActionBar().hide();
        }
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Returning true lets the menu be shown. No items are added here.
        return true;
    }

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        case 1:
	          	startActivity(new Intent(this, MarketOverview.class));
	        	return true;
	        case android.R.id.home:
	        	onBackPressed();
	        	return true;
            // The choice is written into the editor when tapped but saved only by OK's commit().
            // Cancel leaves the stored MARKET_DEFAULT unchanged. The checked entry starts at the
            // stored index, or 0 if none is stored.
            case 3:
                final SharedPreferences sp = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
                final SharedPreferences.Editor editor = sp.edit();

                int def = sp.getInt("MARKET_DEFAULT",0);
                final String[] pageNumbers =new String[] {"New Version","Previous Version"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Set Default Market Page")
                        .setSingleChoiceItems(pageNumbers, def,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int index) {
                                    editor.putInt("MARKET_DEFAULT", index);
                                }
                            })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editor.commit();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        })
                        .show();
                return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
     
	 /**
	  * These accessors expose the activity's static state to the nested static fragment and
	  * adapter classes.
	  */
	 static String getSelectedItem() {
			return selectedItem;
		}
		static String getMarketTitle() {
			return marketTitle;
		}

		static String[] getItems() {
			return items;
		}

		static void setSelectedItem(String selectedItem) {
			MarketIndex.selectedItem = selectedItem;
		}
}
