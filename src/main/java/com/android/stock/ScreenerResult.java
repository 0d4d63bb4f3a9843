/*
 * Shows stock-screener results as a six-tab pager, with one scrolling list per column view of the
 * same screen. setupTabs installs a TabPagerAdapter whose getItem builds one ScreenerListFragment
 * per tab index. Each fragment starts a FetchResultsTask that downloads the screener page for its
 * view, scrapes the data rows into 20-cell String arrays, and appends them on the UI thread to the
 * list its ResultRowAdapter shows. The filter string "f" and an optional "symbol" travel as Intent
 * extras: the search box relaunches this activity with the same "f" and a new "symbol", and every
 * fetch reads both from the hosting activity's intent.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ScreenerResult extends AppCompatActivity {
	
	Context context = this;
	static ViewPager viewPager;
	SearchView searchView;
	TabPagerAdapter pagerAdapter;
	/**
	 * Public and static, so it outlives one activity instance; SymbolSearchTask keys it by the
	 * upper-cased query and stores only non-empty responses.
	 */
	public static HashMap<String, String> searchCache = new HashMap();
	/**
	 * onSuggestionClick indexes this by suggestion position, and each map must hold a "symbol"
	 * entry.
	 */
	List<Map<String, String>> suggestions = new ArrayList();
	/**
	 * Its length sets the pager's page count and whether the tab bar is shown, and its order must
	 * match headerLayouts and the tab-to-view mapping in FetchResultsTask.
	 */
	static String[] tabTitles = new String[]{
		"Overview", 
		"Valuation", 
		"Financial", 
		"Ownership", 
		"Performance", 
		"Technical"};
	static String[] columnTitles = new String[]{
		"Index", 
		"Sector",
		"Industry",
		"Market Cap.",
		"Dividend Yield",
		"Analyst Recom.",
		"Average Volume",
		"Current Volume",
		"Price"};
	
	static Map<String, String> signalMap = QuoteUtils.splitToMap(MarketSignalList.SIGNAL_SCREENS, ";");
	
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ThemeHelper runs before setContentView, and setupTabs runs after it because setupTabs
        // looks up views in the inflated layout.
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
		setTitle("Screener");
		setupTabs();
    }
	
    public boolean onCreateOptionsMenu(Menu menu)
    {
		super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu, menu);
		// The search view comes from the action_search menu item, and both listeners below
		// relaunch this activity.
		searchView = (SearchView)menu.findItem(R.id.action_search).getActionView();
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener(){

			public boolean	onSuggestionSelect(int position)
			{
				return false;
			}

			public boolean	onSuggestionClick(int position)
			{ 
				String symbol = (String)((Map)suggestions.get(position)).get("symbol");
				searchView.setQuery(symbol, false);
				searchView.clearFocus();
				// The current "f" extra is copied so the relaunched screen keeps the same filters
				// and only adds "symbol", which FetchResultsTask sends as the t parameter.
				Intent intent = new Intent(context, ScreenerResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("f", getIntent().getStringExtra("f"));
				bundle.putString("symbol", symbol);
				intent.putExtras(bundle);
				intent.addFlags(67108864);
				startActivity(intent);
				return true;
			}
		  });
		  
		  searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

			public boolean	onQueryTextSubmit(String query)
			{
				searchView.setQuery(query, false);
				searchView.clearFocus();
				// Same relaunch as a suggestion click, but the typed query is used as the symbol
				// without changes.
				Intent intent = new Intent(context, ScreenerResult.class);
				Bundle bundle = new Bundle();
				bundle.putString("f", getIntent().getStringExtra("f"));
				bundle.putString("symbol", query);
				intent.putExtras(bundle);
				intent.addFlags(67108864);
				startActivity(intent);
				return true;
			}

			public boolean	onQueryTextChange(String newText)
			{
				// Each keystroke starts a new task, and nothing here cancels the earlier ones.
				new SymbolSearchTask(newText).execute(new Context[]{context});
				return true;
			}
		  });
		
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId())
		{
		// Item id 0 restarts the activity through QuoteUtils.
		case 0:
			QuoteUtils.restartActivity(this.context);
			return true;
		case android.R.id.home:
            this.onBackPressed();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }

	protected class SymbolSearchTask extends AsyncTask<Context, Integer, String>
	{
		String query = null;

		SymbolSearchTask(String query)
		{
			this.query = query;
		}
		
		protected String doInBackground(Context... ctx)
		{
			// Upper-casing lets "aapl" and "AAPL" share one cache entry.
			if (this.query != null && !"".equals(this.query))
				this.query = this.query.toUpperCase();
		    String html = "https://query2.finance.yahoo.com/v1/finance/search?q=" + Uri.encode(this.query);
			// A cache hit skips the download, and an empty download is not stored, so the next
			// search for that text tries again.
			String json = searchCache.get(this.query);
			if (json == null || "".equals(json))
			{
				json = QuoteUtils.downloadUrl(html);
				if (json != null && !"".equals(json))
				{
					searchCache.put(this.query, json);
				}
			}
			// The result is always "", because the fetched JSON lives only in searchCache.
			return "";
		}
			
		protected void onPostExecute(String ret)
		{
			super.onPostExecute(ret);
		}
	}

	public static class ScreenerListFragment extends Fragment {
		
		int pageIndex;
		ResultRowAdapter resultAdapter; 
		private ListView listView;
		List<String[]> rows = new ArrayList();
		List<String> symbols = new ArrayList();
		private TextView footerText;
		/**
		 * Indexed by pageIndex, so it needs one layout per tab, in tab order.
		 */
		int[] headerLayouts = new int[] 
		{
				R.layout.screener_overview_header_row,
				R.layout.screener_valuation_header_row,
				R.layout.screener_financial_header_row,
				R.layout.screener_ownership_header_row,
				R.layout.screener_performance_header_row,
				R.layout.screener_technical_header_row
		};
		
        /**
         * The page number travels in the argument Bundle under "num" and is read back in onCreate.
         */
        static ScreenerListFragment newInstance(int page)
        {
            ScreenerListFragment fragment = new ScreenerListFragment();
            Bundle args = new Bundle();
            args.putInt("num", page);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void	onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
			// Without arguments the fragment acts as page 1 and uses the second tab's header and
			// column mapping.
			this.pageIndex = (getArguments() != null) ? getArguments().getInt("num") : 1;
        }
		
        @Override
        public View	onCreateView(LayoutInflater li, ViewGroup vg, Bundle bundle)
        {
            View view = li.inflate(R.layout.fragment_pager_list, vg, false);
			this.listView = (ListView)view.findViewById(android.R.id.list);
			TextView emptyView = (TextView)view.findViewById(android.R.id.empty);
			emptyView.setVisibility(View.GONE);
			androidx.core.view.ViewCompat.setNestedScrollingEnabled(this.listView, true);
			// The adapter wraps this.rows itself, so appending to rows and calling
			// notifyDataSetChanged is enough to update the list.
			this.resultAdapter = new ResultRowAdapter(getActivity(), R.layout.screener_result_row, this.rows);
			this.listView.setAdapter(this.resultAdapter);
			
			View headerView = LayoutInflater.from(getActivity()).inflate(headerLayouts[pageIndex], null);
			if (this.listView.getFooterViewsCount() == 0)
				this.listView.addHeaderView(headerView);
			View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.screener_footer_row, null);
			if (this.listView.getFooterViewsCount() == 0)
				this.listView.addFooterView(footerView);
			// The footer's text1 is the load-more control; each click starts another fetch that
			// continues after the rows already loaded.
			this.footerText = (TextView)footerView.findViewById(R.id.text1);
			this.footerText.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v)
					{
						new FetchResultsTask(pageIndex).execute(new Context[] {getActivity()});
					}
				});
			
			// The first batch is requested every time the view is created.
			new FetchResultsTask(this.pageIndex).execute(new Context[] {getActivity()});
			return view;
        }
	
		public class ResultRowAdapter extends ArrayAdapter<String[]>
		{
			/**
			 * Read from preferences with 1 as the default; 1 selects the light row backgrounds,
			 * and 0 selects Color.RED for negatives in colorizeText.
			 */
			int themeMode = 1;
			String country = "US";
			private int rowLayout;
			private List<String[]> rows;
			
			public ResultRowAdapter(Context context, int res, List<String[]> elems)
			{
				super(context, res, elems);
				this.rows = elems;
				rowLayout = res;
				SharedPreferences sized = context.getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
				themeMode = sized.getInt("THEME_INT", 1);
			}
			
			public View getView(final int position, View view, ViewGroup viewGroup)
			{
				try {
					// Recycled row views are reused, and a new view is inflated only when none is
					// passed in.
					if (view == null)
						view = getActivity().getLayoutInflater().inflate(rowLayout, viewGroup, false);
					LinearLayout topLayout = (LinearLayout)view.findViewById(R.id.topLayout);
					TextView text1 = (TextView)view.findViewById(R.id.text1);
					TextView text2 = (TextView)view.findViewById(R.id.text2);
					TextView text3 = (TextView)view.findViewById(R.id.text3);
					TextView text4 = (TextView)view.findViewById(R.id.text4);
					TextView text5 = (TextView)view.findViewById(R.id.text5);
					TextView text6 = (TextView)view.findViewById(R.id.text6);
					TextView text7 = (TextView)view.findViewById(R.id.text7);
					TextView text8 = (TextView)view.findViewById(R.id.text8);
					TextView text9 = (TextView)view.findViewById(R.id.text9);
					TextView text10 = (TextView)view.findViewById(R.id.text10);
				
					final String[] row = this.rows.get(position);
					if (row == null) return view;
					
					// The overview tab shows the ticker from cell 1, values from cells 6, 8, 9 and
					// 10, and text6 as cells 2 and 3 joined by ", ". It hides text7 to text10 and
					// colors only text4.
					if (pageIndex == 0)
					{
						text1.setText(QuoteUtils.trimmedItemAt(row, 1));	// Ticker
						text2.setText(QuoteUtils.trimmedItemAt(row, 6));
						text3.setText(QuoteUtils.trimmedItemAt(row, 8));
						text4.setText(QuoteUtils.trimmedItemAt(row, 9));
						text5.setText(QuoteUtils.trimmedItemAt(row, 10));
						text6.setText(QuoteUtils.trimmedItemAt(row, 2)+", "+QuoteUtils.trimmedItemAt(row, 3));
						text7.setVisibility(View.GONE);
						text8.setVisibility(View.GONE);
						text9.setVisibility(View.GONE);
						text10.setVisibility(View.GONE);
						text6.setTypeface(null, Typeface.NORMAL);
						colorizeText(text4, themeMode);
					}
					
					// Pages 1 and 2 read the same cells (3 to 6 and 10 to 14), page 3 reads cells
					// 3 to 11, and pages 4 and 5 read cells 2 to 10.
					if (pageIndex == 1)
					{
						text1.setText(QuoteUtils.trimmedItemAt(row, 1));	// Ticker
						text2.setText(QuoteUtils.trimmedItemAt(row, 3));
						text3.setText(QuoteUtils.trimmedItemAt(row, 4));
						text4.setText(QuoteUtils.trimmedItemAt(row, 5));
						text5.setText(QuoteUtils.trimmedItemAt(row, 6));
						text6.setText(QuoteUtils.trimmedItemAt(row, 10));
						text7.setText(QuoteUtils.trimmedItemAt(row, 11));
						text8.setText(QuoteUtils.trimmedItemAt(row, 12));
						text9.setText(QuoteUtils.trimmedItemAt(row, 13));
						text10.setText(QuoteUtils.trimmedItemAt(row, 14));
					}
					
					if (pageIndex == 2)
					{
						text1.setText(QuoteUtils.trimmedItemAt(row, 1));	// Ticker
						text2.setText(QuoteUtils.trimmedItemAt(row, 3));
						text3.setText(QuoteUtils.trimmedItemAt(row, 4));
						text4.setText(QuoteUtils.trimmedItemAt(row, 5));
						text5.setText(QuoteUtils.trimmedItemAt(row, 6));
						text6.setText(QuoteUtils.trimmedItemAt(row, 10));
						text7.setText(QuoteUtils.trimmedItemAt(row, 11));
						text8.setText(QuoteUtils.trimmedItemAt(row, 12));
						text9.setText(QuoteUtils.trimmedItemAt(row, 13));
						text10.setText(QuoteUtils.trimmedItemAt(row, 14));
					}

					if (pageIndex == 3)
					{
						text1.setText(QuoteUtils.trimmedItemAt(row, 1));	// Ticker
						text2.setText(QuoteUtils.trimmedItemAt(row, 3));
						text3.setText(QuoteUtils.trimmedItemAt(row, 4));
						text4.setText(QuoteUtils.trimmedItemAt(row, 5));
						text5.setText(QuoteUtils.trimmedItemAt(row, 6));
						text6.setText(QuoteUtils.trimmedItemAt(row, 7));
						text7.setText(QuoteUtils.trimmedItemAt(row, 8));
						text8.setText(QuoteUtils.trimmedItemAt(row, 9));
						text9.setText(QuoteUtils.trimmedItemAt(row, 10));
						text10.setText(QuoteUtils.trimmedItemAt(row, 11));
					}
					
					if (pageIndex == 4 || pageIndex == 5)
					{
						text1.setText(QuoteUtils.trimmedItemAt(row, 1));	// Ticker
						text2.setText(QuoteUtils.trimmedItemAt(row, 2));
						text3.setText(QuoteUtils.trimmedItemAt(row, 3));
						text4.setText(QuoteUtils.trimmedItemAt(row, 4));
						text5.setText(QuoteUtils.trimmedItemAt(row, 5));
						text6.setText(QuoteUtils.trimmedItemAt(row, 6));
						text7.setText(QuoteUtils.trimmedItemAt(row, 7));
						text8.setText(QuoteUtils.trimmedItemAt(row, 8));
						text9.setText(QuoteUtils.trimmedItemAt(row, 9));
						text10.setText(QuoteUtils.trimmedItemAt(row, 10));
					}
					
					// Outside the overview tab, every value column is colored by its sign.
					if (pageIndex != 0)
					{
						colorizeText(text2, themeMode);
						colorizeText(text3, themeMode);
						colorizeText(text4, themeMode);
						colorizeText(text5, themeMode);
						colorizeText(text6, themeMode);
						colorizeText(text7, themeMode);
						colorizeText(text8, themeMode);
						colorizeText(text9, themeMode);
						colorizeText(text10, themeMode);
					}
									
					
					// Rows alternate backgrounds: (position/2)*2 equals position only for even
					// positions, so for position 3 it gives 2 and the row gets the odd-row color.
					if (themeMode == 1) {
						// even rows
						if ((position/2)*2 == position)
							view.setBackgroundColor(Color.WHITE);
						else
							view.setBackgroundColor(407416319); 
					}
					else
					{
						// even rows
						if ((position/2)*2 == position)
							view.setBackgroundColor(Color.BLACK);
						else
							view.setBackgroundColor(-14540254); 
					}

					// The listener is rebuilt on each bind so it captures the current row, and it
					// passes every loaded symbol as "titles" together with the fixed "US" market.
					topLayout.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v)
							{
								Intent intent = new Intent(getActivity(), QuoteDetails.class);
								Bundle extras = new Bundle();
								extras.putString("symbol", QuoteUtils.trimmedItemAt(row, 1));
								extras.putString("market", country);
								extras.putString("title", QuoteUtils.trimmedItemAt(row, 1));
								extras.putStringArray("titles", symbols.toArray(new String[symbols.size()]));
								intent.putExtras(extras);
								getActivity().startActivity(intent);
							}
						});
				}
				catch(Exception ex) {
					// A failure while binding is only printed, and the view is returned as far as
					// it got filled.
					ex.printStackTrace();
				}
				return view;
			}
			
		}
	
		/**
		 * "%" is stripped so percentages parse. Positive values get upColor and negative ones a
		 * theme-dependent red. A value parsed as zero gets the color the view had when first bound.
		 */
		private void colorizeText(TextView tv, int themeMode)
		{
			String value = tv.getText().toString();
			value = value.replace("%", "");
			int oldColor = tv.getCurrentTextColor();
			// On first bind the view's original color is stored under the text1 tag. Recycled
			// views keep that tag, so a later zero value returns to the original color instead of
			// keeping a previous row's red or green.
			if (tv.getTag(R.id.text1) == null)
				tv.setTag(R.id.text1, Integer.valueOf(oldColor));
			int newColor = (Integer) tv.getTag(R.id.text1);
			// For example, "-2.5%" becomes "-2.5" and is colored red, while "3%" becomes "3" and
			// gets upColor.
			double number = QuoteUtils.parseDoubleOrZero(value); 
			// Theme 0 uses Color.RED for negatives, and any other theme uses the constant red
			// below.
			if (themeMode == 0)
			{
				if (number > 0.0)
					newColor = StockConstants.upColor;
				if (QuoteUtils.parseDoubleOrZero(value) < 0.0)
					newColor = Color.RED;
			}
			else
			{
				if (number > 0.0)
					newColor = StockConstants.upColor;
				if (QuoteUtils.parseDoubleOrZero(value) < 0.0)
					newColor = -52480;
			}
			tv.setTextColor(newColor);
		}

		protected class FetchResultsTask extends AsyncTask<Context, Integer, String>
		{
			int tabIndex;
			List<String[]> newRows = new ArrayList();
			List<String> newSymbols = new ArrayList();

			FetchResultsTask(int tabIndex)
			{
				this.tabIndex = tabIndex;
			}
			
			protected String doInBackground(Context... ctx)
			{
				String html = "https://finviz.com/screener.ashx?";
				// The tab index picks the v parameter, and tab 0 or any unmatched index falls back
				// to v=111.
				if (this.tabIndex == 5)
					html += "v=171";
				else if (this.tabIndex == 4)
					html += "v=141";
				else if (this.tabIndex == 3)
					html += "v=131";
				else if (this.tabIndex == 2)
					html += "v=161";
				else if (this.tabIndex == 1)
					html += "v=121";
				else
					html += "v=111";
				// geo_usa is always part of f, and extra filters are inserted in front of it; for
				// example, f="cap_large" yields "&f=cap_large,geo_usa".
				html += "&f=geo_usa";
				// next page starts after the rows already loaded
				html += "&r=" + (rows.size() + 1);
				// r is never changed and is returned empty; the results travel through newRows and
				// newSymbols instead.
				String r = "";
				// ctx[0] must be the hosting Activity, since the filters and symbol come from its
				// intent; both callers pass getActivity().
				String filters = ((android.app.Activity) ctx[0]).getIntent().getStringExtra("f");
				if (filters != null && !"".equals(filters))
				{
					html = html.replace("geo_usa", filters+",geo_usa");
				}

				String symbol = ((android.app.Activity) ctx[0]).getIntent().getStringExtra("symbol");
				if (symbol != null && !"".equals(symbol))
					html += "&t=" + symbol;
				
				try {
					// The request runs on this background thread, and a failure is caught below,
					// leaving newRows empty so onPostExecute appends nothing.
					Document doc = Jsoup.connect(html).get();

					Elements tables = doc.getElementsByTag("table");	
					for (Element table : tables) {
						// Only tables whose class attribute matches this exact string, ignoring
						// case, are scanned for data rows.
						if (table == null || !("table-light is-new".equalsIgnoreCase(table.attr("class"))))
							continue;
						Elements tableRows = table.getElementsByTag("tr");
						for (Element tr : tableRows) { 
							// only rows aligned to top hold data
							String valign = tr.attr("valign");
							if (valign == null || !("top".equals(valign)))
								continue;
							// now 20 columns
							String[] cols = new String[20];
							int i = 0;
							for (Element td : tr.getElementsByTag("td")) {
								cols[i++] = td.text();
								if (i > 19)
									break; 
							}
							// add the row
							newRows.add(cols);
							// add also the symbol
							newSymbols.add(cols[1]);
						}
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				return r;
			}
			
			protected void onPostExecute(String r)
			{
				super.onPostExecute(r);
				try {
					// Rows fetched on the background thread are appended here, on the UI thread,
					// and the adapter is told.
					rows.addAll(newRows);
					symbols.addAll(newSymbols);
					resultAdapter.notifyDataSetChanged();
					// A row count that is an exact multiple of 20 means another batch may exist,
					// so 40 rows keep the button and 37 hide it. Zero rows also satisfy the test,
					// so the button still shows.
					if (rows.size() % 20 == 0)
						footerText.setText("Click to see more ...");
					else
						footerText.setVisibility(View.GONE);
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	
	public static class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter
	{
		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return tabTitles.length;
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			return -2;
		}
		
		@Override
		public CharSequence getPageTitle(int pos)
		{
			return tabTitles[pos];
		}
		
		@Override
		public Fragment getItem(int i)
		{
			// The tab position becomes the fragment's page number, which selects its header,
			// columns and screener view.
			return ScreenerListFragment.newInstance(i);
		}
	}
	
	private void setupTabs()
	{
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
		// The optional "tab" extra selects the starting page, and page 0 is the default.
		viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
		// The tab bar is hidden when there is at most one title.
		if (tabTitles.length <= 1)
			tabLayout.setVisibility(View.GONE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));	
 		AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		// The up arrow is handled in onOptionsItemSelected, which calls onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
	}

}
