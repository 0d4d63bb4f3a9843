/*
 * Shows a quote's details in a tabbed pager with a "Performance" tab and a "Key Stats" tab, each a
 * list of name/value rows. onCreate stores the symbol, theme and tab labels in static fields, then
 * wires a ViewPager to a TabLayout; the pager adapter creates one StatsFragment per tab index.
 * Each fragment starts a background task that builds its rows either from the static quoteData map
 * (key stats) or from monthly price history fetched over the network (performance). The task
 * caches the rows in rowCache by tab name and binds them to a row adapter on the UI thread.
 * quoteData is only read in this code, so it has to hold the quote's fields before a tab loads.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuoteKeyStats extends AppCompatActivity {

	/**
	 * Static state shared by the activity, the pager adapter and every fragment and task; rowCache
	 * is replaced on each onCreate, so rows built for an earlier symbol are not reused.
	 */
	static TabPagerAdapter pagerAdapter;
	static ViewPager viewPager;
	static List<String> tabLabels;
	static int theme;
	static Map<String, List<Map<String, String>>> rowCache;
	static Map<String, String> quoteData;

	/**
	 * The pager's page count and titles come from this array, and the same two strings are matched
	 * in LoadTabTask and onPostExecute to decide how rows are built and bound.
	 */
	static String[] tabNames = { "Performance", "Key Stats" };
	static String symbol;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this,false);
		setContentView(R.layout.fragment_tabs_new);
		// A fresh cache per activity creation lets pages that are destroyed and recreated while
		// swiping reuse their rows without refetching.
		rowCache = new HashMap<String, List<Map<String, String>>>();

		String[] tabTitles = QuoteUtils.firstPartOfEach(QuoteKeyStats.tabNames, ",");

		// StatsFragment picks its tab name from this list by page index, so it must be set before
		// any fragment view is created.
		QuoteKeyStats.tabLabels = Arrays.asList(tabTitles);

		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		// Theme 0 is the default when nothing is stored; StatsRowAdapter reads the same preference
		// to pick row backgrounds.
		theme = settings.getInt("THEME_INT", 0);

		QuoteKeyStats.symbol = getIntent().getStringExtra("symbol");

		// Create an adapter that when requested, will return a fragment
		// representing an object in
		// the collection.
		// ViewPager and its adapters use support library
		// fragments, so we must use getSupportFragmentManager.
		QuoteKeyStats.pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

		// Get the ViewPager and set it's PagerAdapter so that it can display
		// items
		QuoteKeyStats.viewPager = (ViewPager) findViewById(R.id.viewpager);
		QuoteKeyStats.viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayoutItems = (TabLayout) findViewById(R.id.tabs);
		tabLayoutItems.setupWithViewPager(QuoteKeyStats.viewPager);

		// With a single tab the tab strip is hidden and only the pager shows.
		if (tabTitles.length <= 1) {
			tabLayoutItems.setVisibility(View.GONE);
		} else {
			tabLayoutItems.setVisibility(View.VISIBLE);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
		appBar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		// The title defaults to the symbol and is replaced by the "quote" extra when that extra is
		// present.
		setTitle(QuoteKeyStats.symbol);

		if (this.getIntent().getStringExtra("quote") != null) {
			setTitle(this.getIntent().getStringExtra("quote"));
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The toolbar's up arrow behaves exactly like the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Hands out a new StatsFragment for each page index; the index becomes the fragment's position
	 * and, through it, the row adapter's kind.
	 */
	public static class TabPagerAdapter extends FragmentStatePagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return QuoteKeyStats.tabNames.length;
		}

		@Override
		public Fragment getItem(int i) {
			return StatsFragment.newInstance(i);
		}

		@Override
		public int getItemPosition(Object object) {
			// return POSITION_NONE in order to allow pager adapter reload changed fragments
			// and remove old information
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return QuoteKeyStats.tabNames[position];
		}
	}

	/**
	 * One pager page; its position, read from the arguments, selects both the tab label it loads
	 * and the kind of row layout its adapter draws.
	 */
	public static class StatsFragment extends Fragment {
		private ListView listView;
		private StatsRowAdapter adapter = null;
		int position;
		List<Map<String, String>> rows;

		/**
		 * Builds rows off the UI thread in doInBackground and binds them in onPostExecute; the
		 * enclosing fragment's rows field carries the result between the two, and the returned
		 * String is not used.
		 */
		protected class LoadTabTask
				extends
				AsyncTask<Context, Integer, String> {
			View view;
			String tabName;

			LoadTabTask(View view, String tabName) {
				this.view = view;
				this.tabName = tabName;
			}

			@Override
			protected String doInBackground(Context... params) {
				// return list of row maps
				rows = rowCache.get(tabName);
				try {
					// On a cache hit rows already points at the cached list and no building or
					// network call happens.
					if (rows == null) {
						rows = new ArrayList<Map<String, String>>();

						if ("Key Stats".equalsIgnoreCase(tabName)) {

							// keys and values are parallel arrays that must keep the same length
							// and order; the loop below runs over values.length, so an extra value
							// without a key would throw ArrayIndexOutOfBoundsException.
							String[] keys = { "Company Name", "Last Price",
									"Change/Change%", "Day Range",
									"52 Weeks Range", "50 Days Average",
									"200 Days Average", "Volume",
									"3 Month Average Volume", "Market Cap",
									"PE", "EPS", "Div/Yield",
									"Ex-Dividend Date", "Beta", "1y Target Est", "Exchange" };

							// Div/Yield stays empty when the normalized dividendRate is empty;
							// otherwise it reads like "0.96/0.55%".
							String divYield = "";
							if (!"".equals(QuoteUtils.normalizeValue(quoteData.get("dividendRate")))) {
								divYield = quoteData.get("dividendRate")
										+ "/" + quoteData.get("dividendYield") + "%";
							}

							// A missing field concatenated into a value appears as the text
							// "null", e.g. "12.3 - null" for a missing day high, while a missing
							// field used alone stays null and TextView shows it blank.
							String[] values = { quoteData.get("name"),
									quoteData.get("regularMarketPrice"),
									quoteData.get("regularMarketChange") + "/"
											+ quoteData.get("regularMarketChangePercent") + "%",
									quoteData.get("regularMarketDayLow") + " - "
											+ quoteData.get("regularMarketDayHigh"),
									quoteData.get("fiftyTwoWeekLow") + " - "
											+ quoteData.get("fiftyTwoWeekHigh"),
									quoteData.get("fiftyDayAverage"),
									quoteData.get("twoHundredDayAverage"),
									QuoteUtils.formatVolume(quoteData.get("volume")),
									QuoteUtils.formatVolume(quoteData.get("averageVolume")),
									quoteData.get("marketCap"),
									quoteData.get("trailingPE"),
									quoteData.get("eps"), divYield,
									quoteData.get("exDividendDate"),
									"" + quoteData.get("beta"),
									"" + QuoteUtils.normalizeValue(quoteData.get("targetMeanPrice")), quoteData.get("exchange") };

							// Every row carries key, value and name; the adapter displays name and
							// value.
							for (int i = 0; i < values.length; i++) {
								HashMap<String, String> row = new HashMap<String, String>();
								row.put("key", keys[i]);
								row.put("value", values[i]);
								row.put("name", keys[i]);
								rows.add(row);
							}
						}

						if ("Performance".equalsIgnoreCase(tabName)) {

							// The query window runs from the 1st of the month five years ago to
							// the 4th of the current month, both converted from milliseconds to
							// epoch seconds for period1 and period2.
							Calendar endCal = Calendar.getInstance();
							endCal.set(Calendar.DATE, 04);

							long endDt = endCal.getTimeInMillis() / 1000;

							Calendar dt = Calendar.getInstance();
							dt.add(Calendar.YEAR, -5);
							dt.set(Calendar.DATE, 01);

							long startDt = dt.getTimeInMillis() / 1000;

							String url = "https://query1.finance.yahoo.com/v7/finance/chart/"
									+ QuoteKeyStats.symbol + "?period1=" + startDt
									+ "&period2=" + endDt + "&interval=1mo&indicators=quote&includeTimestamps=true";
							// parseChartJson fills historical in place, so an empty list after the
							// call means the chart request yielded no rows.
							List<String[]> historical = new ArrayList<String[]>();
							StockDataLoader.parseChartJson(url, historical);
							// Fall back to the history page if the chart request returned nothing
							if (historical.size() == 0) {
								String hurl = "https://finance.yahoo.com/quote/" + QuoteKeyStats.symbol
										+ "/history?period1="
										+ startDt + "&period2=" + endDt + "&interval=1mo&filter=history&frequency=1mo";
								StockDataLoader.fetchTable(hurl, null, historical, false);
							}

							// Percent changes per range come from the monthly history together
							// with the current price and the day's change percent.
							HashMap<String, String> performance = SummaryMarket.performanceFromQuotes(historical,
									quoteData.get("regularMarketPrice"),
									quoteData.get("regularMarketChangePercent"));

							String[] rangePercentKeys = { "1d", "1m", "3m", "6m",
									"ytd", "1y", "2y", "5y" };
							String[] names = { "1 Day", "1 Month", "3 Months",
									"6 Months", "Year to Date", "1 Year",
									"2 Years", "5 Years" };
							// One row per range, e.g. key "3m" with name "3 Months Change
							// Percent".
							for (int i = 0; i < rangePercentKeys.length; i++) {
								HashMap<String, String> item = new HashMap<String, String>();
								item.put("key", rangePercentKeys[i]);

								String val = performance.get(rangePercentKeys[i]);
								// The "%" suffix keeps a negative result such as "-3.2%" starting
								// with a minus sign, which the row adapter uses to pick the down
								// color.
								val = SummaryMarket.formatPercent(val) + "%";

								item.put("value", val);
								item.put("name", names[i] + " Change Percent");
								rows.add(item);
							}
						}

						// Add/Update CACHE
						rowCache.put(tabName, rows);
					}

				} catch (Exception e) {
					// Failures are only printed; whatever rows were built before the failure are
					// still bound in onPostExecute.
					e.printStackTrace();
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The ListView is looked up inside the view inflated in onCreateView, which
					// the task holds.
					listView = (ListView) view.findViewById(R.id.listview);
					listView.setNestedScrollingEnabled(true);

					if ("Key Stats".equalsIgnoreCase(tabName) || "Performance".equalsIgnoreCase(tabName)) {
						// The page index is passed as the adapter's kind, so Performance (index 0)
						// colors every value by sign and Key Stats (index 1) colors only the
						// Change/Change% row; reordering tabNames changes this.
						adapter = new StatsRowAdapter(
								getActivity(),
								R.layout.quote_stats_row,
								rows, position);
					}
					listView.setAdapter(adapter);

					// Row taps are accepted but do nothing.
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Draws row maps by kind: 0 and 1 as two-column name/value rows, 2 as five dividend
		 * date/amount fields, 3 as a name with four quarter columns Q0 to Q3; every kind gets
		 * alternating backgrounds by theme.
		 */
		public class StatsRowAdapter extends
				ArrayAdapter<Map<String, String>> {
			private int rowLayout;
			private List<Map<String, String>> rows;
			String region = "US";
			int theme = 0;

			int kind = 0;

			public StatsRowAdapter(Context context, int rowLayout,
								   List<Map<String, String>> rows, int kind) {
				super(context, rowLayout, rows);
				this.rows = rows;
				this.rowLayout = rowLayout;

				SharedPreferences settings = context.getSharedPreferences(
						"MY_PORTFOLIO_TITLES", 0);
				theme = settings.getInt("THEME_INT", 0);

				this.kind = kind;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View row = convertView;
				try {
					// A recycled convertView is reused; a row is inflated only when none is given.
					if (row == null) {

						row = getActivity().getLayoutInflater().inflate(rowLayout, parent, false);
					}

					Map<String, String> rowMap = rows.get(position);
					// A null map returns the row untouched, so a recycled view keeps whatever it
					// showed before.
					if (rowMap == null) {
						return row;
					}
					if (this.kind == 0 || this.kind == 1) {

						TextView text1 = (TextView) row.findViewById(R.id.text1);
						TextView text2 = (TextView) row.findViewById(R.id.text2);

						text1.setText(rowMap.get("name"));
						text2.setText(rowMap.get("value"));

						if (this.kind == 0) {
							// A value starting with "-" gets the down color; any other value,
							// including null, gets the up color.
							if (rowMap.get("value") != null
									&& rowMap.get("value").startsWith("-")) {
								text2.setTextColor(StockConstants.downColor);
							} else {
								text2.setTextColor(StockConstants.upColor);
							}
						}

						if (this.kind == 1) {
							if ("Change/Change%".equalsIgnoreCase(rowMap.get("name"))) {
								if (rowMap.get("value") != null
										&& rowMap.get("value").startsWith("-")) {
									text2.setTextColor(StockConstants.downColor);
								} else {
									text2.setTextColor(StockConstants.upColor);
								}
							}
						}
					}

					if (this.kind == 2) {
						TextView text1 = (TextView) row
								.findViewById(R.id.text1);
						TextView text2 = (TextView) row
								.findViewById(R.id.text2);

						TextView text3 = (TextView) row
								.findViewById(R.id.text3);
						TextView text4 = (TextView) row
								.findViewById(R.id.text4);

						TextView text5 = (TextView) row
								.findViewById(R.id.text5);

						text1.setText(rowMap.get("amount"));
						text2.setText(rowMap.get("exDate"));

						text3.setText(rowMap.get("paymentDate"));
						text4.setText(rowMap.get("recordDate"));

						text5.setText(rowMap.get("declaredDate"));

					}

					if (this.kind == 3) {
						TextView text1 = (TextView) row
								.findViewById(R.id.text1);
						TextView text2 = (TextView) row
								.findViewById(R.id.text2);

						TextView text3 = (TextView) row
								.findViewById(R.id.text3);
						TextView text4 = (TextView) row
								.findViewById(R.id.text4);
						TextView text5 = (TextView) row
								.findViewById(R.id.text5);

						text1.setText(rowMap.get("name"));
						text2.setText(QuoteUtils.cleanString(rowMap.get("Q0")));
						text3.setText(QuoteUtils.cleanString(rowMap.get("Q1")));

						text4.setText(QuoteUtils.cleanString(rowMap.get("Q2")));
						text5.setText(QuoteUtils.cleanString(rowMap.get("Q3")));

						// make header row bold
						if (position == 0 || position == 9 || position == 18) {
							text1.setTypeface(null, Typeface.BOLD);
							text2.setTypeface(null, Typeface.BOLD);
							text3.setTypeface(null, Typeface.BOLD);
							text4.setTypeface(null, Typeface.BOLD);
							text5.setTypeface(null, Typeface.BOLD);
						} else {
							text1.setTypeface(null, Typeface.NORMAL);
							text2.setTypeface(null, Typeface.NORMAL);
							text3.setTypeface(null, Typeface.NORMAL);
							text4.setTypeface(null, Typeface.NORMAL);
							text5.setTypeface(null, Typeface.NORMAL);
						}
					}

					if (theme == 1) {
						// Integer division makes position / 2 * 2 equal position only for even
						// positions, e.g. 3 / 2 * 2 is 2, so row 3 takes the second color; theme 1
						// alternates white and a light tint, any other theme black and dark grey.
						if (position / 2 * 2 == position) {
							row.setBackgroundColor(0xFFFFFFFF);
						} else {
							row.setBackgroundColor(0x1848ADFF);
						}
					} else {
						if (position / 2 * 2 == position) {
							row.setBackgroundColor(0xFF000000);
						} else {
							row.setBackgroundColor(0xFF222222);
						}
					}

					return row;
				} catch (Exception e) {
					e.printStackTrace();
				}

				return row;
			}
		}

		/**
		 * The page index is stored under "num" and read back in onCreate.
		 */
		static StatsFragment newInstance(int num) {
			StatsFragment f = new StatsFragment();
			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// A fixed key/value pair is written into the saved state before the superclass adds
			// its own entries.
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
					"WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}

		/**
		 * When creating, retrieve this instance's number from its arguments.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without arguments the fragment takes position 1, the Key Stats tab.
			position = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		/**
		 * Inflates the list and starts loading the rows of this tab.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
					   Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.listview, container, false);

			// Every view creation starts a new task; rowCache lets repeated creations for the same
			// tab skip the network fetch.
			new LoadTabTask(v,
					QuoteKeyStats.tabLabels.get(position)).execute(getActivity());

			AdManager.loadBannerAd(getActivity());

			return v;
		}
	}

}
