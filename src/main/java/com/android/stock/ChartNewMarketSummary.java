/*
 * Compares a set of funds or symbols across eight return periods. onCreate reads the "myData"
 * extra, where each line is a symbol followed by up to eight comma-separated period values, and
 * the "nameList" extra, whose entries carry a display name after a semicolon; it stores both in
 * the static summaryData map keyed by symbol. SummaryPagerAdapter then shows one page per period,
 * and each SummaryChartFragment re-reads myData, picks its period's column, sorts the rows and
 * draws a horizontal bar chart. Tapping a bar opens ChartNewBar with all eight values for that
 * symbol. summaryData and names must be filled in onCreate before any page is built.
 */
package com.android.stock;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChartNewMarketSummary extends AppCompatActivity {

	/**
	 * The order here fixes both the tab order and the column each page reads: page n reads field
	 * n+1 of a data line.
	 */
	private static String[] periods = { "1d", "1m", "3m", "6m", "ytd", "1y", "3y", "5y" };

	private static HashMap<String, HashMap<String, String>> summaryData;

	private static List<String> names = new ArrayList<String>();

	public static class SummaryChartFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// newInstance always sets "num", so 1 is used only if the fragment is created another
			// way.
			position = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		/**
		 * Factory method for this fragment class. Constructs a new fragment
		 * for the given page number.
		 * 
		 * @param pageNumber
		 * @return Instance of this fragment
		 */
		static SummaryChartFragment newInstance(int pageNumber) {
			SummaryChartFragment f = new SummaryChartFragment();
			Bundle args = new Bundle();
			args.putInt("num", pageNumber);
			f.setArguments(args);

			return f;
		}

		int position;

		String market = "US";

		BarChart chart;

		final Handler handler = new Handler();
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_horizontal_barchart,  null);
			chart = (HorizontalBarChart) view.findViewById(R.id.chart1);
			
			ArrayList<String> myData = getActivity().getIntent().getStringArrayListExtra("myData");
		
			if (myData == null || myData.size() == 0)
				return view;
			
			final int size = myData.size();

			NamedValue[] namedValues = new NamedValue[size];

			// Each line is split on commas; a line too short for this page's column, or a field
			// that fails to parse, gives 0. Example: "VTI,0.5,2.1" on page 1 ("1m") reads 2.1.
			for (int i = 0; i < myData.size(); i++) {
				String tok = myData.get(i);
				String[] split = tok.split(",");
				String name = split[0];
				double v = 0;
				if (split.length > position + 1) {
					v = QuoteUtils.parseDoubleOrZero(split[position + 1]);
				}
				namedValues[i] = new NamedValue(name, v);
			}

			// The bar order and the symbols array later used for taps both follow this sorted
			// order.
			Arrays.sort(namedValues, new AscendingByValueComparator());

			final int textColor = StockQuote.themeMode == 0 ? Color.WHITE : Color.BLACK;
			final int negativeColor = StockQuote.alertColor;

			String[] xStrArr = new String[size];			
			String[] tmpNames = new String[size];			
			String[] yStrArr = new String[size];

			for (int i = 0; i < size; i++) {
				String name = namedValues[i].getName();
				tmpNames[i] = name;

				xStrArr[i] = name;

				// Every symbol here has a summaryData entry because both come from the first field
				// of the same myData lines.
				String hname = summaryData.get(name).get("name");
				// Labels for names beginning with "Vanguard" are shortened: the word is dropped,
				// text is cut before the first ")", and anything over 20 characters is cut to 19.
				// Example: "Vanguard Total Stock Market ETF (VTI)" becomes "Total Stock Market ".
				if (hname != null && hname.startsWith("Vanguard")) {
					hname = hname.replace("Vanguard", "").trim();
					int parenInd = hname.indexOf(")");
					if (parenInd != -1) {
						hname = hname.substring(0, parenInd);
					}
					if (hname.length() > 20)
						hname = hname.substring(0, 19);
					xStrArr[i] = hname;
				}

				// Bar values are passed to the chart as formatted strings.
				yStrArr[i] = QuoteUtils.formatCurrencyValue(namedValues[i].getValue());
			}

			final String[] symbols = tmpNames;
			ChartUtils.setupBarChartWithAxis(chart, xStrArr, yStrArr, "Value in Percentage(%)", textColor, negativeColor, null, false);
			chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
				
				@Override
				public void onNothingSelected() {
				}
				
				@Override
				public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
					if (e == null) {
						return;
					}
					// e.getXIndex() indexes the sorted bars, the same order used for symbols.
					int pos = e.getXIndex();
					String symbol = symbols[pos];

					HashMap<String, String> valueMap = summaryData.get(symbol);
					Intent intent = new Intent(getActivity(), ChartNewBar.class);
					Bundle extras = new Bundle();
					String name = valueMap.get("name");
					extras.putString("title", name);
					// For the "robo" origin the new title is the bar's shortened label, and
					// forwarding "fromWhere" makes ChartNewBar ignore bar taps.
					if ("robo".equalsIgnoreCase(getActivity().getIntent().getStringExtra("fromWhere"))) {
						extras.putString("title", chart.getXValue(e.getXIndex()));
						extras.putString("fromWhere", "robo");
					}
					extras.putString("symbol", symbol);
					// All eight period values go along so ChartNewBar can plot the symbol across
					// every period; any period missing from the line is passed as null.
					extras.putString("1d", valueMap.get("1d"));
					extras.putString("1m", valueMap.get("1m"));
					extras.putString("3m", valueMap.get("3m"));
					extras.putString("6m", valueMap.get("6m"));
					extras.putString("ytd", valueMap.get("ytd"));
					extras.putString("1y", valueMap.get("1y"));
					extras.putString("3y", valueMap.get("3y"));
					extras.putString("5y", valueMap.get("5y"));

					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			return view;
		}

	}

	public static class SummaryPagerAdapter extends FragmentStatePagerAdapter {

		public SummaryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per period code, so eight pages.
			return getNames().size();
		}

		@Override
		public Fragment getItem(int position) {
			return SummaryChartFragment.newInstance(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// refresh all fragments when data set changed
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (CharSequence) getNames().get(position);
		}

	};

	static SummaryPagerAdapter pagerAdapter;

	
	
	static ViewPager viewPager;


	
	/**
	 * Change config.
	 *
	 * @param newConfig the new config
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}		

	
	/**
	 * On create.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.chart_new_portfolio);
		
		// names must be set before setupViews attaches the adapter, since getCount and
		// getPageTitle read it.
		names = QuoteUtils.toArrayList(periods);
		
		String title = getIntent().getStringExtra("title");
		setTitle(title);

		summaryData = new HashMap<String, HashMap<String, String>>();

		ArrayList<String> myData = getIntent().getStringArrayListExtra("myData");
		ArrayList<String> nameList = getIntent().getStringArrayListExtra("nameList");

		// Keys are only added for fields present, so a short line leaves later periods absent; a
		// repeated symbol replaces the earlier entry.
		for (int i = 0; i < myData.size(); i++) {
			HashMap<String, String> valueMap = new HashMap<String, String>();
			String[] split = myData.get(i).split(",");
			if (split.length > 1) {
				valueMap.put("1d", split[1]);
			}
			if (split.length > 2) {
				valueMap.put("1m", split[2]);
			}
			if (split.length > 3) {
				valueMap.put("3m", split[3]);
			}
			if (split.length > 4) {
				valueMap.put("6m", split[4]);
			}
			if (split.length > 5) {
				valueMap.put("ytd", split[5]);
			}
			if (split.length > 6) {
				valueMap.put("1y", split[6]);
			}
			if (split.length > 7) {
				valueMap.put("3y", split[7]);
			}
			if (split.length > 8) {
				valueMap.put("5y", split[8]);
			}
			// nameList is matched to myData by index, and only an entry with a second ";" field
			// sets a display name.
			if (nameList.size() > i) {
				String[] nameSplit = nameList.get(i).split(";");
				if (nameSplit.length > 1) {
					valueMap.put("name", nameSplit[1]);
				}
			}
			summaryData.put(split[0], valueMap);
		}
		
		setupViews();
	}
	
	private void setupViews() {
		pagerAdapter = new SummaryPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The toolbar is installed as the action bar so its up button can be enabled, then the bar
		// is hidden.
		setSupportActionBar(toolbar);	
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().hide();
	}

	/**
	 * Creates the options menu.
	 *
	 * @param menu the menu
	 * @return true, if successful
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * On options item selected.
	 *
	 * @param item the item
	 * @return true, if successful
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	static List getNames() {
		return names;
	}

	static HashMap getSummaryData() {
		return summaryData;
	}

}
