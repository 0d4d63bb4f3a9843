/*
 * Shows one market industry in a four-tab pager: an overview of summary figures and three sortable
 * company lists. Creating the activity resets the static shared state. The overview tab's
 * background task then fetches the industry data once, fills the static summary map and the three
 * company lists, and tells any existing list tabs to redraw. List tabs bind their adapters
 * directly to those static lists, so they show rows only after that merge. Tapping a column header
 * re-sorts the visible tab's list, and tapping a row opens quote details with the whole tab's
 * symbol list.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketIndustries extends AppCompatActivity {

	/**
	 * Static so the nested fragments and header click handlers can read the current page;
	 * onDestroy clears it only in the activity that set it.
	 */
	static ViewPager viewPager;

	/**
	 * onCreate replaces this with tabTitles.length, which is 4, before creating the adapter, so
	 * the pager reports four pages.
	 */
	static int tabCount = 10;

	static IndustryPagerAdapter pagerAdapter;

	/**
	 * Industry-wide figures keyed by names such as "marketCap". An empty map means no overview
	 * task has merged data for this activity yet.
	 */
	static HashMap<String, String> summaryData;

	/**
	 * Rows for the three list tabs, each row a map from field name to display string. The overview
	 * task fills them, and list adapters read these same list objects.
	 */
	static List<HashMap<String, String>> largestCompanies;
	static List<HashMap<String, String>> topPerformingCompanies;
	static List<HashMap<String, String>> highGrowthCompanies;

	/**
	 * Holds the list most recently picked by a header click, which is then passed to the sorter.
	 */
	static List<HashMap<String, String>> currentList;


	static String industryKey;


	private static String[] tabTitles = new String[]{"Overview", "Largest Companies", "Top Performing Companies", "High Growth Companies"};

	/**
	 * Shared by all four headers on every tab and flipped after each sort, so consecutive clicks
	 * alternate the direction even across different columns.
	 */
	static boolean sortAscending = false;

	// Alternating row background colors
	private static int[] chartColors = new int[]{-16777216, -14540254};
	private static final int[] lightChartColors = new int[]{Color.WHITE, 0x1848adff};

	/**
	 * Theme preference read in onCreate; the value 1 selects the light row palette.
	 */
	public static int themeC = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Updates the ad layout for the new orientation before the default handling runs.
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, false);

		setContentView(R.layout.fragment_tabs_new);


		String title = getIntent().getStringExtra("title");


		setTitle(title);


		// Sets the page count to four before the pager adapter first reads it.
		tabCount = tabTitles.length;


		pagerAdapter = new IndustryPagerAdapter(getSupportFragmentManager());

		viewPager = findViewById(R.id.viewpager);

		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

		tabLayout.setupWithViewPager(viewPager);


		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
		appBar.setBackgroundColor(ThemeHelper.getActionBarColor(this));


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Defaults to 1 when the preference is unset, which selects the light palette.
		themeC = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE).getInt("THEME_INT", 1);


		// Fresh empty containers replace any left by a previous instance, so the overview task
		// finds an empty summary and fetches again for the new key.
		currentList = new ArrayList<HashMap<String, String>>();


		Intent intent = this.getIntent();

		// The overview task inserts this key into the path of its request URL.
		industryKey = intent.getStringExtra("key");

		summaryData = new HashMap<String, String>();

		largestCompanies = new ArrayList<HashMap<String, String>>();
		topPerformingCompanies = new ArrayList<HashMap<String, String>>();
		highGrowthCompanies = new ArrayList<HashMap<String, String>>();


		AdManager.loadBannerAd(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the statics only if they still point at this activity's pager. If another
		// instance of this activity has since replaced them, its pager and adapter are left alone.
		if (viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
			pagerAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int theID = item.getItemId();


		if (theID == android.R.id.home) {
			onBackPressed();
			return true;
		}


		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps page 0 to the overview and pages 1 to 3 to company lists. As a state pager adapter it
	 * may destroy and recreate page fragments while paging.
	 */
	public static class IndustryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		public IndustryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the four titles even if tabCount were larger.
			return (CharSequence) tabTitles[position % tabTitles.length];
		}


		@Override
		public Fragment getItem(int position) {


			if (position == 0) {

				return OverviewFragment.newInstance(position);
			}


			// The position becomes the list fragment's pageIndex, which chooses its static list
			// and its fourth column.
			return IndustryListFragment.newInstance(position);

		}


	}


	public static class OverviewFragment extends Fragment {


		int pageIndex;

		static OverviewFragment newInstance(int position) {
			OverviewFragment pageFragment = new OverviewFragment();


			Bundle arguments = new Bundle();
			arguments.putInt("num", position);
			pageFragment.setArguments(arguments);
			return pageFragment;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Adds a fixed key/value entry to the saved state before the superclass stores its
			// own.
			outState.putString(
					"WORKAROUND_FOR_BUG_19917_KEY",
					"WORKAROUND_FOR_BUG_19917_VALUE"
			);
			super.onSaveInstanceState(outState);
		}


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Falls back to 1 when no arguments were set.
			pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.listview, container, false);


			Context con = this.getActivity();
			// Starts a task each time the view is built; the task skips the network call when
			// summary data is already present.
			new FetchIndustriesTask(view).execute(con);


			return view;
		}

		/**
		 * Loads the industry data in the background and then shows the overview statistics.
		 */

		protected class FetchIndustriesTask extends AsyncTask<Context, Integer, String> {

			/**
			 * The loaded fields collect results off the UI thread and stay null when no fetch was
			 * needed.
			 */
			View view;
			HashMap<String, String> loadedSummary;
			List<HashMap<String, String>> loadedLargest;
			List<HashMap<String, String>> loadedTop;
			List<HashMap<String, String>> loadedHigh;

			FetchIndustriesTask(View currentView) {
				super();
				this.view = currentView;
			}

			@Override
			protected String doInBackground(Context... args) {


				// summaryData is replaced with an empty map in onCreate, so each new activity
				// fetches once. Later overview views reuse the static data. The same call also
				// loads the three company lists that the other tabs show; the results are merged
				// into the shared data on the UI thread.
				if (summaryData == null || summaryData.size() == 0) {

					String industryUrl = "https://query1.finance.yahoo.com/v1/finance/industries/" + industryKey + "?formatted=true&withReturns=true&lang=en-US&region=US";

					loadedSummary = new HashMap<String, String>();
					loadedLargest = new ArrayList<HashMap<String, String>>();
					loadedTop = new ArrayList<HashMap<String, String>>();
					loadedHigh = new ArrayList<HashMap<String, String>>();

					// The loader fills four fresh containers, so the shared statics stay untouched
					// until onPostExecute runs on the UI thread.
					IndustryDataLoader.load(industryUrl,loadedSummary,loadedLargest,loadedTop,loadedHigh);

				}


				return "";
			}


			@Override
			protected void onPostExecute(String result) {

				try {
					super.onPostExecute(result);

					// Merges only if this task fetched and no other overview task has merged
					// first, so the company lists are not filled twice when two tasks overlap.
					if (loadedSummary != null && summaryData.isEmpty()) {
						summaryData.putAll(loadedSummary);
						largestCompanies.addAll(loadedLargest);
						topPerformingCompanies.addAll(loadedTop);
						highGrowthCompanies.addAll(loadedHigh);
						// The fragment may be detached by the time the task finishes, and
						// getActivity then returns null.
						if (getActivity() != null) {
							// List tab adapters hold the same static list objects, so notifying
							// them is enough to show the new rows without rebuilding the adapters.
							for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
								if (fragment instanceof IndustryListFragment && ((IndustryListFragment) fragment).adapter != null) {
									((IndustryListFragment) fragment).adapter.notifyDataSetChanged();
								}
							}
						}
					}

					// Builds seven label/value rows in a fixed order. A key missing from
					// summaryData leaves a null value in its row.
					List<Map<String, String>> list = new ArrayList<>();
					Map<String, String> map = new HashMap<>();
					map.put("name", "Market Weight");
					map.put("value", summaryData.get("marketWeight"));
					list.add(map);

					map = new HashMap<>();
					map.put("name", "Market Cap");
					map.put("value", summaryData.get("marketCap"));
					list.add(map);

					map = new HashMap<>();
					map.put("name", "Daily Change");
					map.put("value", summaryData.get("regMarketChangePercent"));
					list.add(map);

					map = new HashMap<>();
					map.put("name", "YTD Change Percent");
					map.put("value", summaryData.get("ytdChangePercent"));
					list.add(map);

					map = new HashMap<>();
					map.put("name", "One Year Change Percent");
					map.put("value", summaryData.get("oneYearChangePercent"));
					list.add(map);

					map = new HashMap<>();
					map.put("name", "Three Years Change Percent");
					map.put("value", summaryData.get("threeYearChangePercent"));
					list.add(map);

					map = new HashMap<>();
					map.put("name", "Five Years Change Percent");
					map.put("value", summaryData.get("fiveYearChangePercent"));
					list.add(map);


					// Binds each row's "name" and "value" entries to text1 and text2 of the stats
					// row layout.
					ThemedRowAdapter adapter = new ThemedRowAdapter(getActivity(), list, R.layout.quote_stats_row,
							new String[]{"name", "value"}, new int[]{R.id.text1, R.id.text2});
					ListView listView = (ListView) view.findViewById(R.id.listview);
					listView.setAdapter(adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}


		}


	}


	public static class IndustryListFragment extends Fragment {

		/**
		 * A value of 1, 2 or 3 selects the largest, top performing or high growth companies; 0 is
		 * the default when no arguments exist.
		 */
		int pageIndex;
		RecyclerView recyclerView;
		IndustryAdapter adapter;

		static IndustryListFragment newInstance(int position) {
			IndustryListFragment pageFragment = new IndustryListFragment();


			Bundle arguments = new Bundle();
			arguments.putInt("num", position);
			pageFragment.setArguments(arguments);
			return pageFragment;
		}


		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			pageIndex = getArguments() != null ? getArguments().getInt("num") : 0;
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.market_sector_fragment_pager, container, false);

			recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);


			if (pageIndex == 1) {
				adapter = new IndustryAdapter(largestCompanies);

			}

			if (pageIndex == 2) {
				adapter = new IndustryAdapter(topPerformingCompanies);

			}

			if (pageIndex == 3) {
				adapter = new IndustryAdapter(highGrowthCompanies);

			}


			// Page 1 attaches its adapter and layout manager 500 ms later on the main thread,
			// while pages 2 and 3 attach them at once.
			if (pageIndex == 1) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {


						recyclerView.setAdapter(adapter);
						recyclerView.setHasFixedSize(true);
						LinearLayoutManager llm = new LinearLayoutManager(getActivity());
						recyclerView.setLayoutManager(llm);


					}
				}, 500);
			} else {
				recyclerView.setAdapter(adapter);
				recyclerView.setHasFixedSize(true);
				LinearLayoutManager llm = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(llm);

			}


			// Reads the preference here rather than using themeC; 1 gives a white background and
			// any other value black.
			int themeStyle = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE).getInt("THEME_INT", 1);

			if (themeStyle == 1) {
				recyclerView.setBackgroundColor(Color.WHITE);
			} else {
				recyclerView.setBackgroundColor(Color.BLACK);
			}


			TextView columnHeaderView1 = (TextView) rootView.findViewById(R.id.text1);
			TextView columnHeaderView2 = (TextView) rootView.findViewById(R.id.text2);
			TextView columnHeaderView3 = (TextView) rootView.findViewById(R.id.text3);
			TextView columnHeaderView4 = (TextView) rootView.findViewById(R.id.text4);

			columnHeaderView1.setText("Symbol");
			columnHeaderView2.setText("Last Price");
			columnHeaderView3.setText("YTD Return");


			if (pageIndex == 0) {

				columnHeaderView1.setText(null);
				columnHeaderView2.setText(null);
				columnHeaderView3.setText(null);
				columnHeaderView4.setText(null);
			}

			if (pageIndex == 1) columnHeaderView4.setText("Market Weight");
			if (pageIndex == 2) columnHeaderView4.setText("Target Price");
			if (pageIndex == 3) columnHeaderView4.setText("Growth Estimate");


			// Each header handler picks the list from the pager's current page, not from
			// pageIndex. It sorts that list by this column, passing "symbol" as the second key,
			// and installs a new adapter over the sorted result.
			columnHeaderView1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (viewPager.getCurrentItem() == 1)
						currentList = largestCompanies;

					if (viewPager.getCurrentItem() == 2)
						currentList = topPerformingCompanies;

					if (viewPager.getCurrentItem() == 3)
						currentList = highGrowthCompanies;


					// Example: the first click after loading passes false and then sets
					// sortAscending to true, so the next click on any header passes true.
					List<HashMap<String, String>> sortedList = MarketSectors.sortRows(currentList, "symbol", "symbol", sortAscending);


					adapter = new IndustryAdapter(sortedList);
					recyclerView.setAdapter(adapter);
					recyclerView.setHasFixedSize(true);
					LinearLayoutManager llm = new LinearLayoutManager(getActivity());
					recyclerView.setLayoutManager(llm);

					sortAscending ^= true;
				}

			});


			columnHeaderView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (viewPager.getCurrentItem() == 1)
						currentList = largestCompanies;

					if (viewPager.getCurrentItem() == 2)
						currentList = topPerformingCompanies;

					if (viewPager.getCurrentItem() == 3)
						currentList = highGrowthCompanies;


					List<HashMap<String, String>> sortedList = MarketSectors.sortRows(currentList, "lastPrice", "symbol", sortAscending);


					adapter = new IndustryAdapter(sortedList);
					recyclerView.setAdapter(adapter);
					recyclerView.setHasFixedSize(true);
					LinearLayoutManager llm = new LinearLayoutManager(getActivity());
					recyclerView.setLayoutManager(llm);

					sortAscending ^= true;
				}

			});


			columnHeaderView3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					if (viewPager.getCurrentItem() == 1)
						currentList = largestCompanies;

					if (viewPager.getCurrentItem() == 2)
						currentList = topPerformingCompanies;

					if (viewPager.getCurrentItem() == 3)
						currentList = highGrowthCompanies;


					List<HashMap<String, String>> sortedList = MarketSectors.sortRows(currentList, "ytdReturn", "symbol", sortAscending);


					adapter = new IndustryAdapter(sortedList);
					recyclerView.setAdapter(adapter);
					recyclerView.setHasFixedSize(true);
					LinearLayoutManager llm = new LinearLayoutManager(getActivity());
					recyclerView.setLayoutManager(llm);

					sortAscending ^= true;
				}

			});

			columnHeaderView4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					if (viewPager.getCurrentItem() == 1)
						currentList = largestCompanies;

					// Page 1 keeps the default "marketWeight" key, while pages 2 and 3 replace
					// both the list and the key to match their fourth column label.
					String sortKey = "marketWeight";

					if (viewPager.getCurrentItem() == 2) {
						currentList = topPerformingCompanies;
						sortKey = "targetPrice";
					}

					if (viewPager.getCurrentItem() == 3) {
						currentList = highGrowthCompanies;
						sortKey = "growthEstimate";
					}


					List<HashMap<String, String>> sortedList = MarketSectors.sortRows(currentList, sortKey, "symbol", sortAscending);


					adapter = new IndustryAdapter(sortedList);
					recyclerView.setAdapter(adapter);
					recyclerView.setHasFixedSize(true);
					LinearLayoutManager llm = new LinearLayoutManager(getActivity());
					recyclerView.setLayoutManager(llm);

					sortAscending ^= true;
				}

			});


			return rootView;


		}


		/**
		 * Holds the five text views of one row: text1 to text5 hold the symbol, price, YTD return,
		 * page-specific column and name.
		 */
		public static class RowHolder extends RecyclerView.ViewHolder {
			LinearLayout rowContainer;

			TextView symbolView;
			TextView nameView;
			TextView priceView;
			TextView ytdView;
			TextView extraView;

			public RowHolder(LayoutInflater inflater, ViewGroup parent) {
				super(inflater.inflate(R.layout.market_row_five_text, parent, false));
				rowContainer = itemView.findViewById(R.id.topLayout);
				symbolView = itemView.findViewById(R.id.text1);
				priceView = itemView.findViewById(R.id.text2);
				ytdView = itemView.findViewById(R.id.text3);
				extraView = itemView.findViewById(R.id.text4);
				nameView = itemView.findViewById(R.id.text5);

			}
		}


		/**
		 * A non-static inner class, so binding can read the fragment's pageIndex and call
		 * setColoredText.
		 */
		public class IndustryAdapter extends RecyclerView.Adapter<RowHolder> {

			private List<HashMap<String, String>> rows;


			public IndustryAdapter(List<HashMap<String, String>> rows) {

				this.rows = rows;

			}

			@Override
			public RowHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

				RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()), parent);


				return holder;
			}

			@Override
			public void onBindViewHolder(RowHolder holder, final int position) {

				// A null list binds nothing, which matches getItemCount returning 0.
				if (rows == null) {
					return;


				}


				Map<String, String> rowData =   rows.get(position);


				// A null row is drawn as a placeholder, with "loading..." in the symbol column and
				// the other four views cleared.
				if (rowData == null) {


					((TextView) holder.symbolView).setText("loading...");


					setColoredText(holder.priceView, null);
					setColoredText(holder.ytdView, null);
					setColoredText(holder.extraView, null);
					setColoredText(holder.nameView, null);
				} else {

					((TextView) holder.symbolView).setText(rowData.get("symbol"));
					((TextView) holder.nameView).setText(rowData.get("name"));

					((TextView) holder.priceView).setText(rowData.get("lastPrice"));

					// Only the YTD value and the fourth column are colored by sign; the symbol,
					// name and price keep their layout color.
					setColoredText(holder.ytdView, rowData.get("ytdReturn"));

					if (pageIndex == 1) {
						setColoredText(holder.extraView, rowData.get("marketWeight"));
					}

					if (pageIndex == 2) {
						setColoredText(holder.extraView, rowData.get("targetPrice"));
					}

					if (pageIndex == 3) {
						setColoredText(holder.extraView, rowData.get("growthEstimate"));
					}


				}


				// Theme 1 uses the light palette; other themes use chartColors.
				int[] rowColors = themeC == 1 ? lightChartColors : chartColors;


				// The color alternates with the row index: with two colors, position 4 uses index
				// 0 and position 5 uses index 1.
				holder.rowContainer.setBackgroundColor(rowColors[position % rowColors.length]);


				holder.rowContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {


						// Collects every symbol in the current row order, so the details screen
						// receives the whole tab's list along with the tapped entry. The position
						// used is the one captured when this row was bound.
						String[] myTitles = new String[rows.size()];

						for (int i = 0; i < rows.size(); i++) {

							myTitles[i] = rows.get(i).get("symbol");

						}


						Intent quoteDetailsIntent = new Intent(IndustryListFragment.this.getActivity(),
								QuoteDetails.class);

						Bundle extras3 = new Bundle();


						extras3.putString("symbol", myTitles[position]);
						extras3.putString("market", "US");
						// pageIndex picks this tab's entry from the title parts; for example, page
						// 2 gives the entry for "Top Performing Companies".
						extras3.putString("title", (QuoteUtils.firstPartOfEach(tabTitles, ":"))[pageIndex]);

						extras3.putStringArray("titles", myTitles);
						quoteDetailsIntent.putExtras(extras3);

						IndustryListFragment.this.startActivity(quoteDetailsIntent);

					}


				});


			}


			// Return the size of your dataset (invoked by the layout manager)
			@Override
			public int getItemCount() {
				// A null list reports zero rows, so the view draws nothing until an adapter is
				// given a list.
				if (rows != null) {
					return rows.size();
				} else return 0;
			}


		}

		/**
		 * Sets the text, then colors it by sign: after trimming, "-1.5%" gets the alert color and
		 * " 2.3%" the accent color. Null text is shown empty and keeps the view's previous color.
		 */
		private void setColoredText(TextView view, String text) {


			view.setText(text);
			if (text == null) {
				return;
			}
			text = text.trim();

			view.setTextColor(text.startsWith("-") ? StockQuote.alertColor : StockQuote.accentColor);
		}


	}


}
