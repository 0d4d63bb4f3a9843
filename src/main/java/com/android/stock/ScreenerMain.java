/*
 * Shows the predefined stock screeners as swipeable tabs, one list page per entry of
 * ScreenerList.screenerNames. Each page is a QuoteListFragment that downloads its screener's
 * quotes with loadScreener on a background thread, then posts updateRunnable through its Handler
 * to fill the list. The pager and adapter are static, so they are shared by every instance of the
 * activity, and onDestroy clears them. Tapping a row opens QuoteDetails with that symbol and every
 * symbol collected on the page.
 */
package com.android.stock;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenerMain extends androidx.appcompat.app.AppCompatActivity {

	/**
	 * Static, so visible to every instance; onDestroy resets it only when it still belongs to the
	 * activity being destroyed.
	 */
	static ScreenerPagerAdapter pagerAdapter;
	static ViewPager viewPager;
	private static String title="Markets";
	/**
	 * Starts at 10, but onCreate and loadQuotes set it to the length of ScreenerList.screenerNames
	 * before getCount reads it.
	 */
	static int tabCount=10;

	// Loads the quotes of a predefined screener; each row is symbol, name, price, change, change %, volume, time.
	public static List<String[]> loadScreener(String screennerName, List<Map<String, String>> symbols) {
		List<String[]> results = new ArrayList();
		// The screener id is the name with spaces turned into underscores, so "Day Gainers" is
		// requested as "Day_Gainers".
		String screenerID=screennerName.replaceAll(" ", "_");
		try {
			// Requests at most 25 quotes, starting at the first.
			String urlToRead = "https://query1.finance.yahoo.com/v1/finance/screener/predefined/saved?count=25&formatted=true&sortField=&sortType=&start=0&fields=symbol,shortName,shortName,regularMarketPrice,regularMarketChange,regularMarketChangePercent,regularMarketVolume,averageDailyVolume3Month&lang=en-US&region=US&scrIds="+screenerID;
			String result = QuoteUtils.downloadUrl(urlToRead);
			JSONObject jsonObject = new JSONObject(result);
			jsonObject = jsonObject.getJSONObject("finance");
			JSONArray jsonArray=jsonObject.getJSONArray("result");
			// A result array with no entries gives an empty list; a missing "finance" or "result"
			// key throws and is caught below, which also gives an empty list.
			if (jsonArray==null||jsonArray.length()==0) return results;
			jsonArray= jsonArray.getJSONObject(0).getJSONArray("quotes");
			for (int index=0;index<jsonArray.length();index++) {
				jsonObject = jsonArray.getJSONObject(index);
				// Keys are matched case-insensitively, and a field missing from the response
				// leaves its array slot null.
				Iterator i = jsonObject.keys();
				Map<String, String> group = new HashMap();
				String[] symbol= new String[7];
				while (i.hasNext()) {
					try {
						String key = (String) i.next();
						if ("symbol".equalsIgnoreCase(key)) {
							group.put(key, jsonObject.getString(key));
							symbol[0]=group.get("symbol");
						}
						if ("shortName".equalsIgnoreCase(key)) {
							group.put(key, jsonObject.getString(key));
							symbol[1]=group.get("shortName");
						}

						if ("regularMarketPrice".equalsIgnoreCase(key)) {
							// Numeric fields arrive as objects, and only their "fmt" string is
							// kept.
							group.put(key, ThemeHelper.getJsonString(jsonObject.getJSONObject(key), "fmt"));
							symbol[2]=group.get("regularMarketPrice");
						}
						if ("regularMarketChange".equalsIgnoreCase(key)) {
							group.put(key, ThemeHelper.getJsonString(jsonObject.getJSONObject(key), "fmt"));
							symbol[3]=group.get("regularMarketChange");
						}
						if ("regularMarketChangePercent".equalsIgnoreCase(key)) {
							group.put(key, ThemeHelper.getJsonString(jsonObject.getJSONObject(key), "fmt"));
							symbol[4]=group.get("regularMarketChangePercent");
						}
						if ("regularMarketVolume".equalsIgnoreCase(key)) {
							group.put(key, ThemeHelper.getJsonString(jsonObject.getJSONObject(key), "fmt"));
							symbol[5]=group.get("regularMarketVolume");
						}
						if ("regularMarketTime".equalsIgnoreCase(key)) {
							group.put(key, ThemeHelper.getJsonString(jsonObject.getJSONObject(key), "fmt"));
							symbol[6]=group.get("regularMarketTime");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// The optional symbols list gets one map per quote, in the same order as the
				// returned rows.
				if (symbols!=null) symbols.add(group);
				results.add(symbol);

			}

		} catch (Exception e) {
			// A download or parse failure returns the rows built so far, which may be none.
			e.printStackTrace();
		}
		return results;
	}


	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		AdManager.setAdLayoutVisible(this,newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.fragment_tabs_new);
		if (getIntent().getStringExtra("title")!=null) {
			title=getIntent().getStringExtra("title");
		}
		// The index extra sets both the tab shown first and the title, which replaces any title
		// read from the "title" extra.
		int index= getIntent().getIntExtra("index",0);
		title=ScreenerList.screenerNames[index];
		this.setTitle(title);
		tabCount=ScreenerList.screenerNames.length;
		pagerAdapter = new ScreenerPagerAdapter(getSupportFragmentManager());

		viewPager =  findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Must follow setAdapter, because the pager can only move to a page once it has an
		// adapter.
		viewPager.setCurrentItem(index);
		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// When a tabId extra is present, both the toolbar and the action bar are hidden.
		int tabIndex= getIntent().getIntExtra("tabId",-1);

		if (tabIndex!=-1) {
			toolbar.setVisibility(View.GONE);
			if (getSupportActionBar()!=null) getSupportActionBar().hide();
		}
	}


	@Override
	protected void onDestroy() {
		// The statics are cleared only if they still hold this activity's pager, so a newer
		// instance's pager and adapter are not wiped.
		if (viewPager != null && viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
			pagerAdapter = null;
		}
		super.onDestroy();
	}

	@Override

	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// The up arrow acts the same as the back button.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	/**
	 * One tab page; its pageIndex comes from the "num" argument set by newInstance.
	 */
	public static class QuoteListFragment extends androidx.fragment.app.ListFragment {
		static QuoteListFragment newInstance(int num) {
			QuoteListFragment f = new QuoteListFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}
		int pageIndex;
		List<String[]> quotes;
		private ListView listView;
		TextView emptyView;
		/**
		 * Built when the fragment is created, so updateRunnable runs on the thread that created
		 * the fragment rather than on the download thread.
		 */
		final Handler handler = new Handler();
		@Override
		public void onListItemClick(ListView parent, View view, int position, long ids) {
		}
		@Override
		public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); pageIndex = getArguments() != null ? getArguments().getInt("num") : 0; }

		/**
		 * Collects the symbol of every row, in row order, and is passed as "titles" to
		 * QuoteDetails.
		 */
		ArrayList<String> symbols=new ArrayList<>();
		final Runnable updateRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// A failed or empty download shows this message instead of a list.
					if (quotes == null || quotes.size()==0) {
						emptyView.setText("No data available at this time.");
						return;
					}
					MarketMoversAdapter adapter = new MarketMoversAdapter(getActivity(), ScreenerMain.QuoteListFragment.this.quotes);

					listView.setAdapter(adapter);
					for (int i=0;i<quotes.size();i++) {
						String[] sym=ScreenerMain.QuoteListFragment.this.quotes.get(i);
						symbols.add(sym[0]);
					}
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
							// The row position indexes quotes directly, because the adapter was
							// built from the same list.
							String[] quote=quotes.get(position);
							// Symbols that QuoteUtils.hasExchangeSuffix accepts open with the UK market
							// and all others with US.
							String region= QuoteUtils.hasExchangeSuffix(quote[0]) ? "UK" : "US";
							Intent intent = new Intent(getActivity(), QuoteDetails.class);
							Bundle b=new Bundle();
							b.putString("symbol",quote[0]);
							b.putString("market",region);
							b.putString("title",quote[0]);
							b.putStringArray("titles",symbols.toArray(new String[symbols.size()]));
							intent.putExtras(b);
							startActivity(intent);

						}
					});
					// The banner ad is requested only after quotes have been shown.
					AdManager.loadBannerAd(getActivity());
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_pager_list, container, false);
			View tv = v.findViewById(android.R.id.empty);
			emptyView = (TextView)tv;
			listView=(ListView)v.findViewById(android.R.id.list);
			listView.setNestedScrollingEnabled(true);
			// Starts a fresh download every time the page's view is created.
			loadQuotes(pageIndex);
			return v;
		}


		public void loadQuotes(int index) {
			// Refreshes the shared tab count from the current list of screener names.
			ScreenerMain.tabCount=ScreenerList.screenerNames.length;
			// The screener id is the entry at this page's index in what QuoteUtils.firstPartOfEach
			// returns for the names split on ":".
			String screennerName= QuoteUtils.firstPartOfEach(ScreenerList.screenerNames, ":")[index];

			Thread thread = new Thread() {
				@Override
				public void run() {
					// The network call runs off the main thread; the result is stored in the field
					// and then handed to the main thread through the handler.
					quotes=loadScreener(screennerName, null);
					handler.post(updateRunnable);
				}
			};
			thread.start();
		}
	}

	public static class ScreenerPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public ScreenerPagerAdapter(androidx.fragment.app.FragmentManager fm) { super(fm); }
		@Override public int getCount() { return tabCount; }
		/**
		 * Each position gets a new fragment whose argument is that position, and the fragment uses
		 * it to choose its screener.
		 */
		@Override public Fragment getItem(int position) { return QuoteListFragment.newInstance(position); }
		/**
		 * The modulo keeps the index inside the array, so with 8 names, position 9 is titled with
		 * name 1.
		 */
		@Override public CharSequence getPageTitle(int position) { return QuoteUtils.firstPartOfEach(ScreenerList.screenerNames,":")[position % QuoteUtils.firstPartOfEach(ScreenerList.screenerNames,":").length];  }
	}
}
