/*
 * Shows a tabbed pager of price-performance tables. Its tabs are the user's saved portfolio titles
 * followed by fixed preset groups. Each page's fragment resolves a symbol list and shows one row
 * per symbol. A row with no cached data starts a background task that loads current quotes and
 * five years of monthly history, then derives percent changes over fixed windows and caches them
 * per symbol. The cache, and the chart rows built beside it, are guarded by locking quoteCache.
 * Static titles, pageCount, theme and colors are set in the activity's onCreate and read by the
 * pager, fragments and row binding, so onCreate must run before pages are built.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SummaryMarket extends androidx.appcompat.app.AppCompatActivity {
	/**
	 * Tab count read by the pager adapter; replaced with titles.length in onCreate.
	 */
	static int pageCount = 10;
	static SummaryPagerAdapter pagerAdapter;
	/**
	 * Default tab names, replaced in onCreate by user titles followed by the presets; fragments
	 * index it by page position.
	 */
	private static String[] titles = { "Dow", "Index", "US Stock", "Bond", "Sector", "International" };
	/**
	 * Alternating row backgrounds, picked by position % length; replaced with a light pair while
	 * binding when theme is 1.
	 */
	private static int[] colors = { 0xff000000, 0xff222222 };
	/**
	 * Loaded from the "THEME_INT" preference (default 1) at the end of onCreate.
	 */
	public static int theme = 0;
	ViewPager viewPager;

	static int[] getColors() {
		return colors;
	}

	static String[] getTitles() {
		return titles;
	}

	static void setColors(int[] colors) {
		SummaryMarket.colors = colors;
	}

	/**
	 * Returns "" when old is null or empty, otherwise (price - old) * 100 / old formatted by
	 * toCurrencyPlain; e.g. price "110", old "100" gives (110 - 100) * 100 / 100 = 10.0. A zero
	 * old price does not throw, since double division yields Infinity or NaN; exceptions from the
	 * helpers yield "".
	 */
	public static String percentChange(String price, String old) {
		if (old == null || "".equals(old)) {
			return "";
		}
		try {
			Double p = QuoteUtils.parseDoubleOrZero(price);
			Double o = QuoteUtils.parseDoubleOrZero(old);
			Double change = (p - o) * 100.0 / o;
			return QuoteUtils.toCurrencyPlain(change + "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Rows are indexed by months back: row 0 is current and rows 1, 3, 6, 12 and 24 are compared
	 * on column 5, and the last row serves as the 5y base. Row 0's column 5 is overwritten in the
	 * caller's list with price when it parses to zero. "1d" is stored as given, and ytd compares
	 * price with column 1 of the row whose index is the 0-based current month, e.g. in March, row
	 * 2.
	 */
	public static HashMap<String, String> performanceFromQuotes(List<String[]> l, String price, String previous) {
		HashMap<String, String> map = new HashMap();

		// use the realtime price when the latest close is missing
		if (QuoteUtils.parseDoubleSafe(getRow(l, 0)[5]).doubleValue() == 0)
			getRow(l, 0)[5] = price;

		String[] cur = getRow(l, 0);
		String[] m1 = getRow(l, 1);
		String[] m3 = getRow(l, 3);
		String[] m6 = getRow(l, 6);
		String[] y1 = getRow(l, 12);
		String[] y2 = getRow(l, 24);
		String[] y5 = getRow(l, l.size() - 1);
		map.put("1m", percentChange(cur[5], m1[5]));
		map.put("3m", percentChange(cur[5], m3[5]));
		map.put("6m", percentChange(cur[5], m6[5]));
		map.put("1y", percentChange(cur[5], y1[5]));
		map.put("2y", percentChange(cur[5], y2[5]));
		map.put("5y", percentChange(cur[5], y5[5]));
		map.put("1d", previous);
		map.put("ytd", percentChange(price, getRow(l, Calendar.getInstance().get(Calendar.MONTH))[1]));
		return map;
	}

	// history rows are monthly, newest first
	public static HashMap<String, String> performanceFromHistory(List<String[]> l, List<String[]> quotes, int idx) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] cur = getRow(l, 0);
		String[] m1 = getRow(l, 1);
		String[] m3 = getRow(l, 3);
		String[] m6 = getRow(l, 6);
		String[] y1 = getRow(l, 12);
		String[] y3 = getRow(l, 36);
		String[] y5 = getRow(l, l.size() - 1);
		map.put("1m", percentChange(cur[5], m1[5]));
		map.put("3m", percentChange(cur[5], m3[5]));
		map.put("6m", percentChange(cur[5], m6[5]));
		map.put("1y", percentChange(cur[5], y1[5]));
		map.put("3y", percentChange(cur[5], y3[5]));
		map.put("5y", percentChange(cur[5], y5[5]));
		// In the quote row, field 0 is the symbol shown in parentheses and field 2 is the price
		// appended to the name and used as the ytd current price. Field 4's change is kept with
		// "+" removed; idx must be below quotes.size(), which the loader checks first.
		String js = quotes.get(idx)[2];
		String name = StockConstants.lookupFundName(quotes.get(idx)[0], quotes.get(idx)[1]) + " ("
				+ quotes.get(idx)[0] + ") " + js;
		String prevChange = quotes.get(idx)[4].replace("+", "");

		map.put("name", name);
		map.put("1d", prevChange);

		String[] ytd = getRow(l, Calendar.getInstance().get(Calendar.MONTH));
		String currentPrice = js;
		if (quotes.get(idx)[0].endsWith(".TA"))
			currentPrice = QuoteUtils.parseDoubleSafe(js).doubleValue() / 100f + "";// .TA quotes are divided by 100
		map.put("ytd", percentChange(currentPrice, ytd[1]));
		return map;
	}

	/**
	 * An out-of-range index or an empty list yields a fresh String[7] of nulls, so callers can
	 * read [1] or [5] and percentChange turns the null into "". l.size() - 1 is negative only for
	 * an empty list, which the size test catches before l.get.
	 */
	public static String[] getRow(List<String[]> l, int i) {
		return i >= l.size() || l.size() <= 0 ? new String[7] : l.get(i);
	}

	/**
	 * Strips "%", parses with parseDoubleOrZero and rounds with round2, giving the plain numbers
	 * put into chart rows.
	 */
	public static String formatPercent(String s) {
		return QuoteUtils.round2(QuoteUtils.parseDoubleOrZero(s.replace("%", ""))) + "";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Ad layout visibility follows the new orientation before the framework handles the
		// change.
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.fragment_tabs_new);
		setTitle("Performance");
		// Saved portfolio titles are comma-separated, default "My Portfolio". They come before the
		// presets, which the fragment relies on when it treats pages below the user-title count as
		// portfolios.
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		String[] myArray = settings.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio").split(",");
		ArrayList<String> myList = new ArrayList(Arrays.asList(myArray));
		String[] summaryArray = { "Dow", "Index", "US Stock", "Bond", "Sector", "International" };
		ArrayList<String> summaryList = new ArrayList(Arrays.asList(summaryArray));
		myList.addAll(summaryList);
		titles = myList.toArray(new String[myList.size()]);
		pageCount = titles.length;

		// Created after titles and pageCount are set, because getCount and getPageTitle read those
		// statics.
		pagerAdapter = new SummaryPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.setupWithViewPager(viewPager);
		tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		((AppBarLayout) findViewById(R.id.appbar)).setBackgroundColor(ThemeHelper.getActionBarColor(this));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Read last; row binding checks it to choose row colors.
		theme = settings.getInt("THEME_INT", 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The toolbar's up button behaves as back.
		case android.R.id.home:
			this.onBackPressed();
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	public static class SummaryPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public SummaryPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside titles; with the default pageCount of 10 and six
			// titles, position 7 maps to 7 % 6 = 1.
			return getTitles()[position % getTitles().length];
		}

		@Override
		public Fragment getItem(int position) {
			return SummaryFragment.newInstance(position);
		}

	}

	public static class SummaryFragment extends Fragment {
		int pageIndex;
		List<String[]> quotes;
		RowAdapter adapter;
		RecyclerView myRecyclerView;
		boolean orderAsc = false;
		/**
		 * Guarded by synchronizing on itself; the same lock also covers csv and csvSymbols.
		 */
		HashMap<String, HashMap<String, String>> quoteCache = new HashMap<String, HashMap<String, String>>();// symbol to performance data
		/**
		 * One chart row and one "symbol;name" entry per loaded symbol, in load-completion order
		 * rather than display order.
		 */
		ArrayList<String> csv = new ArrayList<String>(), csvSymbols = new ArrayList<String>();

		/**
		 * A null text only clears the view and keeps its color; otherwise a leading "-" after
		 * trimming gives the alert color and anything else, "" included, the accent color.
		 */
		private void setChangeText(TextView tv, String text) {
			tv.setText(text);
			if (text == null)
				return;
			text = text.trim();
			tv.setTextColor(text.startsWith("-") ? StockQuote.alertColor : StockQuote.accentColor);
		}

		/**
		 * Only symbols whose cached map has the key take part, so rows not yet loaded drop out of
		 * the sorted list. orderAsc flips on every call whatever the column: the first click keeps
		 * the helper's order, the next reverses it.
		 */
		private void sortByQuote(String[] symbols, String qt) {
			HashMap<String, String> value = new HashMap();
			for (int i = 0; i < symbols.length; i++) {
				HashMap<String, String> v;
				synchronized (quoteCache) {
					v = quoteCache.get(symbols[i]);
				}
				if (v != null && v.get(qt) != null) {
					value.put(symbols[i], v.get(qt).replace("%", ""));
				}
			}
			List<String> sorted = ThemeHelper.sortKeysByValueDesc(value);
			if (orderAsc) {
				Collections.reverse(sorted);
				orderAsc = false;// flip back
			} else {
				orderAsc = true;// flip
			}
			// Reassigns only the local copy; the click handlers keep passing the full original
			// array, so each sort starts from every symbol.
			symbols = sorted.toArray(new String[sorted.size()]);

			adapter = new RowAdapter(symbols);
			myRecyclerView.setAdapter(adapter);
			myRecyclerView.setHasFixedSize(true);
			myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			adapter.notifyDataSetChanged();
		}

		static SummaryFragment newInstance(int num) {
			SummaryFragment f = new SummaryFragment();
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A missing argument bundle falls back to page 0.
			pageIndex = getArguments() != null ? getArguments().getInt("num") : 0;
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// Item ids 0 (note) and 1 (chart) are the cases handled in onOptionsItemSelected.
			menu.add(0, 0, 0, R.string.note).setIcon(R.drawable.ic_action_help)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, 1, 0, R.string.chart).setIcon(R.drawable.ic_bar)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			super.onCreateOptionsMenu(menu, inflater);
		}

		// help dialog, or chart of the loaded rows
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {

			case 1:
				Intent intent = new Intent(getActivity(), ChartNewMarketSummary.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", titles[pageIndex]);
				bundle.putStringArray("titles", titles);
				// Copies are taken under the lock so background tasks adding rows cannot change
				// the lists handed to the chart.
				synchronized (quoteCache) {
					bundle.putStringArrayList("myData", new ArrayList<String>(csv));
					bundle.putStringArrayList("nameList", new ArrayList<String>(csvSymbols));
				}
				intent.putExtras(bundle);

				startActivity(intent);
				return true;

			case 0:
				new AlertDialog.Builder(getActivity()).setTitle(R.string.note)
						.setMessage("1. Monthly and Yearly performance are calculated based on the recent month-end and month-start prices."
								+ "\n2. Click column title to sort and click again to sort reversely.")
						.setPositiveButton("OK", null).show();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.summary_fragment_pager_list, container, false);

			myRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
			final String title = titles[pageIndex];
			// A title absent from the preset map yields null, which the concatenation turns into
			// the string "null", hence the check below.
			String symbols = QuoteUtils.splitToMap(StockConstants.presetPortfolios, ":").get(title) + "";
			if ("null".equals(symbols))
				symbols = "";

			SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			String myArray[] = settings.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio").split(",");
			// User portfolio pages read "<title>_symbols", falling back to a default list, and
			// drop entries ending in "-WT" in any case. For example, "AAPL,XYZ-WT,MSFT" becomes
			// "AAPL,MSFT".
			if (pageIndex < myArray.length) {
				// customized symbols
				ArrayList<String> symbolList = QuoteUtils
						.splitToList(settings.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM"));
				symbols = "";
				for (int i = 0; i < symbolList.size(); i++) {
					String td = symbolList.get(i);
					if (td.toUpperCase().endsWith("-WT")) {
						continue;
					} else {
						symbols += (symbols.length() == 0) ? symbolList.get(i) : ("," + symbolList.get(i));
					}
				}
			}
			// "".split(",") gives one empty element, so the length() test is what returns early;
			// the page then keeps its header with no row adapter.
			final String[] symbolArray = symbols.split(",");
			if (symbols.length() == 0 || symbolArray.length == 0)
				return view;

			adapter = new RowAdapter(symbolArray);
			myRecyclerView.setAdapter(adapter);
			myRecyclerView.setHasFixedSize(true);
			myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			// Theme 1 gives a white list background, anything else black.
			myRecyclerView.setBackgroundColor(settings.getInt("THEME_INT", 1) == 1 ? 0xffffffff : 0xff000000);
			final TextView tv1 = (TextView) view.findViewById(R.id.text1);
			final TextView tv2 = (TextView) view.findViewById(R.id.text2);
			final TextView tv3 = (TextView) view.findViewById(R.id.text3);
			final TextView tv4 = (TextView) view.findViewById(R.id.text4);
			final TextView tv5 = (TextView) view.findViewById(R.id.text5);
			final TextView tv6 = (TextView) view.findViewById(R.id.text6);
			final TextView tv7 = (TextView) view.findViewById(R.id.text7);
			final TextView tv8 = (TextView) view.findViewById(R.id.ytd);
			// Each header sorts by its own key; the key comments name the column.
			tv1.setOnClickListener(new View.OnClickListener() {// today
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "1d");
				}
			});
			tv2.setOnClickListener(new View.OnClickListener() {// m1
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "1m");
				}
			});
			tv3.setOnClickListener(new View.OnClickListener() {// m3
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "3m");
				}
			});
			tv4.setOnClickListener(new View.OnClickListener() {// m6
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "6m");
				}
			});
			tv5.setOnClickListener(new View.OnClickListener() {// y1
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "1y");
				}
			});
			tv6.setOnClickListener(new View.OnClickListener() {// y3
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "3y");
				}
			});
			tv7.setOnClickListener(new View.OnClickListener() {// 5y
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "5y");
				}
			});
			tv8.setOnClickListener(new View.OnClickListener() {// ytd
				@Override
				public void onClick(View v) {
					sortByQuote(symbolArray, "ytd");
				}
			});
			return view;
		}

		public class RowAdapter extends RecyclerView.Adapter<RowHolder> {
			private String[] items;

			public RowAdapter(String[] items) {
				this.items = items;
			}

			@Override
			public void onBindViewHolder(RowHolder holder, final int position) {
				if (items == null) {
					return;
				}
				// load in the background unless already cached
				HashMap<String, String> map;
				synchronized (quoteCache) {
					// The tag records which symbol the recycled holder now shows; LoadTask
					// compares it before writing results.
					map = quoteCache.get(items[position]);
				}
				holder.itemView.setTag(items[position]);
				if (map == null) {
					// A task starts on every bind while the symbol is uncached; doInBackground
					// checks the cache again, so a symbol that has since loaded returns its cached
					// map.
					new LoadTask(position, holder, items).execute(getActivity());
					setChangeText(holder.dayChange, null);
					setChangeText(holder.monthChange, null);
					setChangeText(holder.threeMonthChange, null);
					setChangeText(holder.sixMonthChange, null);
					setChangeText(holder.yearChange, null);
					setChangeText(holder.threeYearChange, null);
					setChangeText(holder.fiveYearChange, null);
					setChangeText(holder.ytdChange, null);
					holder.nameView.setText("loading...");
				} else {
					// Cached maps come only from performanceFromHistory, which always puts "1d", a
					// change with "+" already removed; "%" is stripped here before formatting.
					String date = map.get("1d").replace("%", "");
					setChangeText(holder.dayChange, QuoteUtils.toCurrencyPlain(date));
					setChangeText(holder.monthChange, map.get("1m"));
					setChangeText(holder.threeMonthChange, map.get("3m"));
					setChangeText(holder.sixMonthChange, map.get("6m"));
					setChangeText(holder.yearChange, map.get("1y"));
					setChangeText(holder.threeYearChange, map.get("3y"));
					setChangeText(holder.fiveYearChange, map.get("5y"));
					holder.nameView.setText(map.get("name"));
					setChangeText(holder.ytdChange, map.get("ytd"));
				}

				if (theme == 1) {
					// This replaces the shared static colors, so every later row uses the light
					// pair.
					setColors(new int[] { 0xffffffff, 0x1848adff });
				}
				holder.topLayout.setBackgroundColor(getColors()[position % getColors().length]);
				holder.topLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finds the quote row whose symbol matches this row's item, falling back
						// to the row at the same position. A symbol with an exchange suffix is
						// sent as market "UK", otherwise "US", and the title is the part of the
						// page title before ":".
						if (quotes == null || position >= quotes.size())
							return;
						String[] row = quotes.get(position);
						for (String[] q : quotes) {
							if (q[0] != null && q[0].trim().equalsIgnoreCase(items[position].trim())) {
								row = q;
								break;
							}
						}
						final String[] td = row;
						final String code = QuoteUtils.hasExchangeSuffix(td[0]) ? "UK" : "US";
						Intent intent = new Intent(getActivity(), QuoteDetails.class);
						Bundle bundle = new Bundle();
						bundle.putString("symbol", td[0]);
						bundle.putString("market", code);
						bundle.putString("title", (QuoteUtils.firstPartOfEach(titles, ":"))[pageIndex]);
						bundle.putStringArray("titles", items);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			@Override
			public RowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
				return new RowHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
			}

			@Override
			public int getItemCount() {
				return items.length;
			}

			/**
			 * Loads one symbol's data off the UI thread; result keeps the map that onPostExecute
			 * writes into the holder.
			 */
			protected class LoadTask extends AsyncTask<Context, Integer, String> {
				int position;
				RowHolder holder;
				String[] symbols;
				HashMap<String, String> result = new HashMap<String, String>();

				LoadTask(int p, RowHolder h, String[] s) {
					position = p;
					holder = h;
					symbols = s;
				}

				@Override
				protected String doInBackground(Context... urls) {
					synchronized (quoteCache) {
						if (quoteCache.containsKey(symbols[position])) {
							result = quoteCache.get(symbols[position]);
							return "";
						}
					}
					// The first task to find quotes unset fetches all of the page's symbols in one
					// request and stores them on the fragment for later tasks.
					// performanceFromHistory reads that list by position, so its order must match
					// the symbol order.
					if (quotes == null) {
						String q1 = QuoteUtils.buildQuoteData(QuoteUtils.joinTrimmed(symbols, ","), "snl1c1p2", "US");
						quotes = QuoteUtils.parseCsvQuotes(q1, "US");
					}
					// monthly history of the last five years
					Calendar cal = Calendar.getInstance();
					// Epoch seconds: for month M of year Y, the range runs from the 1st of M in
					// year Y-5 to the 4th of M in year Y, at one-month intervals.
					cal.set(Calendar.DAY_OF_MONTH, 4);
					long period2 = cal.getTimeInMillis() / 1000;
					cal.add(Calendar.YEAR, -5);
					cal.set(Calendar.DAY_OF_MONTH, 1);
					long period1 = cal.getTimeInMillis() / 1000;
					// use chart API
					String url = "https://query1.finance.yahoo.com/v7/finance/chart/" + symbols[position] + "?"
							+ "period1=" + period1 + "&period2=" + period2 + "&interval=1mo" + "&indicators=quote"
							+ "&includeTimestamps=true";
					List<String[]> data = new ArrayList();
					// The chart endpoint fills data; only when it adds nothing does the
					// history-page table fetch run.
					StockDataLoader.parseChartJson(url, data);
					// fall back to the history page
					if (data.size() == 0)
						StockDataLoader.fetchTable("https://finance.yahoo.com/quote/" + symbols[position] + "/history?period1="
								+ period1 + "&period2=" + period2 + "&interval=1mo" + "&filter=history&frequency=1mo", null,
								data, false);
					// Leaves without caching, so result stays the empty map and onPostExecute
					// writes nulls.
					if (position >= quotes.size())
						return "";
					result = performanceFromHistory(data, quotes, position);
					synchronized (quoteCache) {
						quoteCache.put(symbols[position], result);
						if (result != null && result.size() > 0) {
							// Column order is symbol, 1d, 1m, 3m, 6m, ytd, 1y, 3y, 5y, so ytd sits
							// before 1y, unlike the row display.
							String row = symbols[position] + ","// symbol in csv column 0
									+ formatPercent(result.get("1d")) + "," + formatPercent(result.get("1m")) + ","
									+ formatPercent(result.get("3m")) + "," + formatPercent(result.get("6m")) + ","
									+ formatPercent(result.get("ytd")) + "," + formatPercent(result.get("1y")) + ","
									+ formatPercent(result.get("3y")) + "," + formatPercent(result.get("5y"));
							csvSymbols.add(symbols[position] + ";" + result.get("name"));
							csv.add(row);
						}
					}
					return "";
				}

				@Override
				protected void onPostExecute(String foo) {
					try {
						super.onPostExecute(foo);
						// Skips the update when the holder has been rebound to another symbol
						// while loading.
						if (!symbols[position].equals(holder.itemView.getTag()))
							return;
						// Guards the replace when result is empty, which happens after the
						// early return for a position past the quotes in doInBackground.
						String date = result.get("1d") != null ? result.get("1d").replace("%", "") : result.get("1d");
						setChangeText(holder.dayChange, QuoteUtils.toCurrencyPlain(date));
						setChangeText(holder.monthChange, result.get("1m"));
						setChangeText(holder.threeMonthChange, result.get("3m"));
						setChangeText(holder.sixMonthChange, result.get("6m"));
						setChangeText(holder.yearChange, result.get("1y"));
						setChangeText(holder.threeYearChange, result.get("3y"));
						setChangeText(holder.fiveYearChange, result.get("5y"));
						holder.nameView.setText(result.get("name"));
						setChangeText(holder.ytdChange, result.get("ytd"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}// adapter

		/**
		 * Holds one row's views; text1 to text7 and ytd match the header ids used for sorting,
		 * while text8 is the name.
		 */
		public static class RowHolder extends RecyclerView.ViewHolder {
			LinearLayout topLayout;
			TextView dayChange;
			TextView monthChange;
			TextView threeMonthChange;
			TextView sixMonthChange;
			TextView yearChange;
			TextView threeYearChange;
			TextView fiveYearChange;
			TextView nameView;
			TextView ytdChange;

			public RowHolder(LayoutInflater inflater, ViewGroup parent) {
				super(inflater.inflate(R.layout.summary_row, parent, false));
				this.topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
				this.dayChange = (TextView) itemView.findViewById(R.id.text1);
				this.monthChange = (TextView) itemView.findViewById(R.id.text2);
				this.threeMonthChange = (TextView) itemView.findViewById(R.id.text3);
				this.sixMonthChange = (TextView) itemView.findViewById(R.id.text4);
				this.yearChange = (TextView) itemView.findViewById(R.id.text5);
				this.threeYearChange = (TextView) itemView.findViewById(R.id.text6);
				this.fiveYearChange = (TextView) itemView.findViewById(R.id.text7);
				this.nameView = (TextView) itemView.findViewById(R.id.text8);
				this.ytdChange = (TextView) itemView.findViewById(R.id.ytd);
			}
		}

	}// inner class

}// class
