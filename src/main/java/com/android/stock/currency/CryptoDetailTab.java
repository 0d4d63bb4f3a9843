/*
 * Shows one swipeable page per coin in CryptoPriceFetcher.coins, each with a chart and a table of
 * price fields. onCreate fills the static symbols list, reads the theme and the requested symbol,
 * and then hands a CryptoPagerAdapter to the ViewPager. The adapter's count and titles come from
 * those statics, so onCreate must run first. Each CryptoDetailFragment knows only its page index:
 * it loads chart.html into a WebView with its coin code spliced in, and starts a DetailLoadTask.
 * That task fetches all coins in the background and turns the entry at that index into name/value
 * rows for DetailRowAdapter. The "Fresh" menu item repeats both loads.
 */
package com.android.stock.currency;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.StockConstants;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import currency.CryptoPriceFetcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CryptoDetailTab extends AppCompatActivity {
    /**
     * The static fields are shared by every instance and every page, which read the values last
     * set in onCreate.
     */
    static String[] symbolCodes = CryptoPriceFetcher.coins;
    CryptoPagerAdapter pagerAdapter;
    ViewPager viewPager;
    static List<String> symbols;
    static int theme = 0;
    static String symbol = null;

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);

        setContentView(R.layout.fragment_tabs_new_no_ad);
        setTitle("Cryptocurrencies");
		// This local array shadows the static one and keeps what precedes the first ":" of each
		// coin entry. It feeds the tab titles and the tab-strip visibility check below.
		String[] symbolCodes = QuoteUtils.firstPartOfEach(CryptoDetailTab.symbolCodes, ":");

        symbols = Arrays.asList(symbolCodes);
		List<String> indexes = new ArrayList<String>();
        for (int i = 0; i < symbols.size(); i++) {
        	// indexes keeps only the part of each title before its first comma, and the "symbol"
        	// extra is looked up in this list.
        	String[] parts = symbols.get(i).split(",");
        	indexes.add(parts[0]);
        }
		
		// DetailRowAdapter reads the same file and key; the default 1 is what the adapter treats
		// as the light theme.
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		theme = settings.getInt("THEME_INT", 1);
		symbol = getIntent().getStringExtra("symbol");

        pagerAdapter	= new CryptoPagerAdapter(getSupportFragmentManager());
        viewPager 		= (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // indexOf returns -1 when the extra is absent or not listed, and ViewPager then opens the
        // first page.
        viewPager.setCurrentItem(indexes.indexOf(symbol));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // With a single coin the tab strip is hidden and only the one page shows.
        tabLayout.setVisibility(symbolCodes.length <= 1 ? View.GONE : View.VISIBLE);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appbar = (AppBarLayout) this.findViewById(R.id.appbar);
        appbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();     // toolbar back arrow
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    public static class CryptoPagerAdapter extends FragmentStatePagerAdapter {
    	
        public CryptoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the static list that onCreate sets, so it requires onCreate to have run
            // already.
            return symbols.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // A title is the whole ":"-trimmed entry, including any text after a comma, while the
            // starting-page lookup uses only the part before it.
            return symbols.get(position);
        }

        @Override
        public Fragment getItem(int i) {
        	// Only the position is passed. The fragment derives its coin from
        	// CryptoPriceFetcher.coins itself, so position i here and index i there must name the
        	// same entry.
        	return CryptoDetailFragment.newInstance(i);
        }
    }

    public static class CryptoDetailFragment extends Fragment {
        private DetailRowAdapter adapter                = null;
        /**
         * onPostExecute expects the map for this page's coin at position index of this list.
         */
        List<Map<String, String>> quoteData             = new ArrayList<Map<String, String>>();
        /**
         * DetailRowAdapter reads this same list directly. DetailLoadTask rebuilds it in place and
         * then notifies the adapter.
         */
        List<Map<String, String>> rows                  = new ArrayList<Map<String, String>>();
        private ListView listView       ;
        TextView emptyView;
        WebView chartView;
        
        int index;
        final int menuId = 0;

        /**
         * Fills the chart template by plain text substitution, so chart.html may contain these
         * strings only where they mean these settings. Every "400" becomes the screen width in dp
         * minus 15, every "320" becomes 200, every "false" becomes "true", and "USDEUR" becomes
         * the coin code. At 1080 px and density 2.75 the width is 392.7 dp, cut to "377".
         */
        private void loadChart(WebView chartView2, String coin) {
            String html = QuoteUtils.readAsset(this.getActivity(), "chart.html");

            DisplayMetrics metrics = this.getActivity().getResources().getDisplayMetrics();
            float px = metrics.widthPixels;
            float dp = px / metrics.density;

            String width = (int) (dp - 15) + "";
            String height = "200";

            html = html.replaceAll("400", width);
            html = html.replaceAll("320", height);
            html = html.replaceAll("false", "true");	// enable mouseover info
            html = html.replace("USDEUR", coin);	// chart symbol

            chartView2.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", "");
        }

        /**
         * The index goes into the arguments bundle rather than a field, so it survives when the
         * platform recreates the fragment.
         */
        static CryptoDetailFragment newInstance(int num) {
        	CryptoDetailFragment f = new CryptoDetailFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }
        
        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
			// Without this call, onCreateOptionsMenu below is not invoked for this fragment and
			// the refresh item does not appear.
			setHasOptionsMenu(true);
            // When getArguments() is null the page falls back to coin 1, not 0.
            index = getArguments() != null ? getArguments().getInt("num") : 1;
        }

		/**
		 * Adds a row only when the key is present, so the table lists just the fields the fetch
		 * returned, in the order addRow is called. The rows parameter is a raw List.
		 */
		private void addRow(List rows, Map<String, String> data, String key, String name) {
			if(data.get(key) != null) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", name);
				row.put("value", data.get(key));
				rows.add(row);
			}
		}
		
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // The last two arguments ensure LayoutParams are inflated properly.
        	View rootView = inflater.inflate(R.layout.currency_crypto_detail_fragment, container, false);
            chartView = (WebView) rootView.findViewById(R.id.exChart);

            WebSettings settings = chartView.getSettings();
            settings.setJavaScriptEnabled(true);

            String[] coins = QuoteUtils.firstPartOfEach(CryptoPriceFetcher.coins, ",");
            // The page's coin code with "USD" appended replaces the template's symbol in
            // loadChart.
            String coin = coins[index] + "USD";

            this.loadChart(chartView, coin);

            this.emptyView = (TextView) rootView.findViewById(android.R.id.empty);
            // emptyView is not attached to the list, so DetailLoadTask hides it or rewrites its
            // text itself.
            if(rows == null || rows.size() == 0) {
            	this.emptyView.setText(" Loading...");
            }
            
            listView = (ListView) rootView.findViewById(R.id.listview);
            // A new adapter wraps the fragment's existing rows list each time the view is built,
            // so rows from an earlier load show at once.
            adapter = new DetailRowAdapter(this.getActivity(), R.layout.row_two_text, rows);
            listView.setAdapter(adapter);
            listView.setNestedScrollingEnabled(true);
            
            // Each view creation starts a fetch for every coin, even when rows were already
            // filled.
            new DetailLoadTask().execute(this.getActivity());
            
            return rootView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            final String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
            final String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";
            // Adds one fixed entry so the bundle passed to super is never empty.
            outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);

            super.onSaveInstanceState(outState);
        }

		protected class DetailLoadTask extends AsyncTask<Context, Integer, String> {

			@Override
			protected String doInBackground(Context... urls) {
				
				try {
					// Joins every coin code (the part before its first comma) with "," into one
					// query. A single request covers all coins, though each page sends its own.
					// Exceptions are only logged.
					String quotes = QuoteUtils.joinTrimmed(QuoteUtils.firstPartOfEach(CryptoPriceFetcher.coins, ","), ",");
					CryptoPriceFetcher.fetchPrices(quotes, "USD", quoteData);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				return "";
			}
			
			@Override
			protected void onPostExecute(String result) {
				try {
					// Runs on the UI thread, where the adapter reads rows. Clearing first makes a
					// refresh replace the table instead of appending a second copy of every field.
					rows.clear();
					
					// If quoteData has no entry at index, get throws, the catch logs it and
					// shows a message in place of "Loading...".
					Map<String, String> data = quoteData.get(index);

                    addRow(rows, data, "PRICE_DISPLAY", "Price");
                    addRow(rows, data, "LASTUPDATE_TIMESTAMP", "Last Update");
                    addRow(rows, data, "CHANGEDAY_DISPLAY", "Today Change (Since 0:00 UTC)");
                    addRow(rows, data, "CHANGEPCTDAY_DISPLAY", "Today Change Percent (%)");
					addRow(rows, data, "MKTCAP_DISPLAY", "Market Cap");

                    addRow(rows, data, "CHANGE24HOUR_DISPLAY", "24HR Change");
                    addRow(rows, data, "CHANGEPCT24HOUR_DISPLAY", "24HR Change Percent (%)");
                    addRow(rows, data, "OPENDAY_DISPLAY", "Today Open");
                    addRow(rows, data, "HIGHDAY_DISPLAY", "Day High");
                    addRow(rows, data, "LOWDAY_DISPLAY", "Day Low");
                    addRow(rows, data, "HIGH24HOUR_DISPLAY", "24HR High");
                    addRow(rows, data, "LOW24HOUR_DISPLAY", "24HR Low");

                    addRow(rows, data, "SUPPLY_DISPLAY", "Circulating Supply");
					addRow(rows, data, "TOTALVOLUME24HTO_DISPLAY", "Total Volume (24Hr)");
					
					// The adapter's getCount reads rows.size(), so this notify is what makes the
					// new rows appear.
					adapter.notifyDataSetChanged();
					if(emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
				} catch(Exception e) {
					e.printStackTrace();
					if(emptyView != null) {
						emptyView.setText(" Unable to load data.");
					}
				}
			}
		}

		// Refresh chart and data
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			// Matches only the "Fresh" item. The call still falls through to super, so the event
			// is not marked as handled here.
			if(itemId == menuId) {
                String[] coins = QuoteUtils.firstPartOfEach(CryptoPriceFetcher.coins, ",");
                String coin = coins[index] + "USD";

				this.loadChart(chartView, coin);
				new DetailLoadTask().execute(this.getActivity());
			}

			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			
			// Uses menuId so onOptionsItemSelected can recognize this item.
			menu.add(0, menuId, 0, "Fresh").setIcon(R.drawable.ic_action_refresh).setShowAsAction(
			        MenuItem.SHOW_AS_ACTION_ALWAYS);
		}		

        public class DetailRowAdapter extends ArrayAdapter<Map<String, String>> {

            /**
             * Read once in the constructor from the same preference as the activity; 1 selects the
             * light colors.
             */
            int theme = 0;
            private List<Map<String, String>> rows;
            private int layoutResource;

            public DetailRowAdapter(Context context, int resource, List<Map<String, String>> rows) {
                // The superclass gets no list, so ArrayAdapter's own list stays empty. getCount
                // and getView here read rows directly.
                super(context, resource);
                this.layoutResource = resource;
                SharedPreferences settings = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
                this.theme = settings.getInt("THEME_INT", 1);
                this.rows = rows;
            }

            @Override
            public int getCount() {
                return this.rows.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                try {
                    TextView tt1, tt2;

                    if (convertView != null) {
                        view = convertView;
                    } else {
                        view = getActivity().getLayoutInflater().inflate(layoutResource, parent, false);
                    }

                    tt1 = (TextView) view.findViewById(R.id.text1);
                    tt2 = (TextView) view.findViewById(R.id.text2);

                    Map<String, String> row = this.rows.get(position);
                    if (row == null) {
                        return view;
                    }

                    tt1.setText(row.get("name"));
                    tt2.setText(row.get("value"));

                    double todayChange = 0.0d;
                    // Only the two change rows have "$" stripped before parsing. For example, a
                    // value "$ -12.50" gives amt "-12.50" and todayChange -12.5.
                    if("Today Change (Since 0:00 UTC)".equalsIgnoreCase(row.get("name"))
                    || "24HR Change".equalsIgnoreCase(row.get("name"))) {
                        String amt = row.get("value").replace("$", "").trim();
                        todayChange = QuoteUtils.parseDoubleSafe(amt);
                    }

                    int fg;
                    if (theme == 1) {  // light
                        // The negative test runs after the positive one, so a negative reading
                        // wins. A value neither above nor below zero keeps black in the light
                        // theme or white in the dark theme.
                        fg = (QuoteUtils.parseDoubleSafe(row.get("value")) > 0 || todayChange > 0 ? StockConstants.upColor : Color.BLACK);
                        if (QuoteUtils.parseDoubleSafe(row.get("value")) < 0 || todayChange < 0) {
                            fg = Color.RED;
                        }
                    } else {
                        fg = (QuoteUtils.parseDoubleSafe(row.get("value")) > 0 || todayChange > 0 ? StockConstants.upColor : Color.WHITE);
                        if (QuoteUtils.parseDoubleSafe(row.get("value")) < 0 || todayChange < 0) {
                            fg = 0xffff3300;
                        }
                    }

                    tt2.setTextColor(fg);

                    // zebra striping
                    if (theme == 1) {
                        // This holds only for even positions: 3 / 2 * 2 is 2, so row 3 gets the
                        // tint.
                        if (position / 2 * 2 == position) {
                            view.setBackgroundColor(Color.WHITE);
                        } else {
                            view.setBackgroundColor(0x1848adff);
                        }
                    } else {
                        if (position / 2 * 2 == position) {
                            view.setBackgroundColor(Color.BLACK);
                        } else {
                            view.setBackgroundColor(0xff222222);
                        }
                    }
                } catch (Exception e) {
                    // don't crash
                    e.printStackTrace();
                }

                // After an exception, the partly styled view is returned, or null if none was
                // obtained.
                return view;
            }
        }
    }

}
