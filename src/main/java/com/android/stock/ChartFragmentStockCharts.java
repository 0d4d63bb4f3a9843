/*
 * Shows one web-hosted chart per stock symbol in swipeable pages, one page per symbol passed in
 * the launching intent. setupViews reads the symbols into static fields, builds a
 * ChartPagerAdapter over them, and selects the starting page. Each ChartWebFragment then builds
 * its chart address from those statics and the intent's "range" extra, loads it into a WebView,
 * and records it in ChartTabStockCharts' share state. The symbol and URL live in static fields
 * shared by every page, so each fragment must set and read them in one pass inside onCreateView.
 */
package com.android.stock;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartFragmentStockCharts extends AppCompatActivity {

	/**
	 * Creates a fresh ChartWebFragment for each page index; the page count and titles both come
	 * from the activity's static symbol state.
	 */
	public static class ChartPagerAdapter extends FragmentStatePagerAdapter {
		public ChartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// pageCount is written by setupViews before this adapter is built, so it must match
			// the symbols array length.
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			return ChartWebFragment.newInstance(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// refresh all fragments when data set changed
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the array, e.g. two symbols {"aapl","^dji"} and
			// position 1 give the tab title "^DJI".
			String name = getSymbols()[position % getSymbols().length];
			return name.toUpperCase();
		}
	}

	public static class ChartWebFragment extends Fragment {

		private String chartSettings = "&type=2";

		private String range;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// newInstance always supplies "num", so the fallback of 1 applies only if the fragment
			// is created some other way.
			position = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		static ChartWebFragment newInstance(int num) {
			ChartWebFragment f = new ChartWebFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.chart_webview, container, false);

			chartSettings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getString(
					"CHART_SETTINGS", "&type=2&style=340");
			// An absent or unrecognised range matches none of the checks below and keeps the
			// default one-year-style template, the same as "def".
			range = getActivity().getIntent().getStringExtra("range");
		
			// The URL is built with "IBM" as a placeholder symbol, then the placeholder is
			// replaced once the symbol has been converted.
			setSymbol(getSymbols()[position]);
			setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&id=p15170828279");
			
			// Each range sets the yr, mn and dy query values, e.g. "3m" gives yr=0, mn=3, dy=0;
			// matching ignores case, and a later check never overrides an earlier one because only
			// one can match.
			if ("def".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&id=p15170828279");
			}
			if ("5d".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&yr=0&mn=0&dy=5&id=p15170828279");
			}
			if ("1m".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&yr=0&mn=1&dy=0&id=p15170828279");
			}
			if ("3m".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&yr=0&mn=3&dy=0&id=p15170828279");
			}
			if ("6m".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&yr=0&mn=6&dy=0&id=p15170828279");
			}
			if ("1y".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&yr=1&mn=0&dy=0&id=p15170828279");
			}
			if ("2y".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&yr=2&mn=0&dy=0&id=p15170828279");
			}
			if ("5y".equalsIgnoreCase(range)) {
				setChartUrl("http://stockcharts.com/c-sc/sc?s=IBM&p=D&yr=5&mn=0&dy=0&id=p15170828279");
			}

			// Known index tickers are mapped to the chart site's own codes; these specific
			// mappings must run before the generic caret replacement below, or "^DJI" would
			// already be "$DJI" and never become "$INDU".
			setSymbol(getSymbol().replace("^DJI", "$INDU"));

			setSymbol(getSymbol().replace("^GSPC", "$SPX"));

			setSymbol(getSymbol().replace("^GSPC", "$SPX"));

			setSymbol(getSymbol().replace("^N225", "$NIKK"));

			setSymbol(getSymbol().replace("^FCHI", "$CAC"));

			setSymbol(getSymbol().replace("^GSPTSE", "$TSX"));

			setSymbol(getSymbol().replace("^GDAXI", "$DAX"));

			setSymbol(getSymbol().replace("^KS11", "$KOSPI"));
			
			setSymbol(getSymbol().replace("^TA100", "$TA125"));

			setSymbol(getSymbol().replace("000001.SS", "$SSEC"));

			setSymbol(getSymbol().replace("^BSESN", "$BSE"));

			setSymbol(getSymbol().replace("^SSMI", "$SMI"));

			setSymbol(getSymbol().replace("^ftsemib.mi", "$MIB"));
			
			
			setSymbol(getSymbol().replace("^FTSEMIB.MI", "$MIB"));


			setSymbol(getSymbol().replace("^W5000", "$WLSH"));

			// Any caret symbol left unmapped keeps its name with a dollar prefix, e.g. "^IXIC"
			// becomes "$IXIC".
			setSymbol(getSymbol().replace("^", "$"));
			
			// Example: symbol "^DJI" becomes "$INDU", so the placeholder "s=IBM" becomes
			// "s=$INDU".
			setChartUrl(getChartUrl().replace("IBM", getSymbol()));

			// The share key is the raw symbol of the page currently showing, which can differ from
			// this fragment's symbol when the pager builds neighbouring pages in advance; the
			// share text is stored under the converted symbol.
			ChartTabStockCharts.shareKey = getSymbols()[viewPager.getCurrentItem()];
			ChartTabStockCharts.shareTexts.put(getSymbol(), getChartUrl());
			WebView webView = (WebView) view.findViewById(R.id.wv);
			loadChart(webView, getChartUrl());

			return view;
		}

		/**
		 * Loads the chart url into the web view.
		 *
		 * @param webView
		 *            the web view
		 * @param chartUrl
		 *            the chart url
		 * @return the web view
		 */
		private WebView loadChart(WebView webView, String chartUrl) {
			// Any link the loaded page tries to follow is replaced by the bundled not_found page
			// instead of leaving the chart.
			webView.setWebViewClient(new WebViewClient() {			
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl("file:///android_asset/not_found.html");
					return true;
				}
			});
			
			webView.loadUrl(chartUrl);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setUserAgentString(
					"Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0");
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);

			// A stored theme of 0 paints the WebView black; the default of 1 leaves its background
			// unchanged.
			int THEME_INT = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getInt("THEME_INT", 1);
			if (THEME_INT == 0)
				webView.setBackgroundColor(Color.BLACK);
			return webView;
		}

		int position;
		
	}

	
	/**
	 * Static so the fragments can read the current page when building their share key.
	 */
	static ViewPager viewPager;

	
	static boolean isTablet;

	/**
	 * Defaults to one page; setupViews resets it to the number of symbols.
	 */
	static int pageCount = 1;

	static ChartPagerAdapter pagerAdapter;

	/**
	 * symbol and chartUrl are scratch values shared by all pages; each onCreateView overwrites
	 * them, so after paging they hold whatever the last built page left.
	 */
	private static String symbol = "";

	private static String market = "";

	private static String chartUrl;

	static TabLayout tabLayout;

	private List<String> symbolList = new ArrayList<String>();

	private static String[] symbols;

	static String getChartUrl() {
		return chartUrl;
	}

	static String getSymbol() {
		return symbol;
	}

	static String[] getSymbols() {
		return symbols;
	}

	static void setChartUrl(String chartUrl) {
		ChartFragmentStockCharts.chartUrl = chartUrl;
	}

	static void setSymbol(String symbol) {
		ChartFragmentStockCharts.symbol = symbol;
	}
	private void setupViews() {
		setContentView(R.layout.fragment_tabs_new1);
		// The intent's "symbol" is the page to open first and the only symbol when no array is
		// passed.
		symbol = getIntent().getStringExtra("symbol");
		
		market = getIntent().getStringExtra("market");
		if (market == null)
			market = "US";
		
		// With no "symbolsArr" extra, the activity falls back to a single page for the one symbol.
		symbols = getIntent().getStringArrayExtra("symbolsArr");

		if (symbols != null) {
			symbolList = Arrays.asList(symbols);
		} else {
			symbolList.add(symbol);
			symbols = new String[] { symbol };
		}
		
		// Must be set before the adapter is attached, because getCount returns it.
		pageCount = symbolList.size();
		pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// A single chart needs no tab strip.
		if (symbolList.size() < 2)
			tabLayout.setVisibility(View.GONE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		// A symbol chosen earlier in ChartTabStockCharts takes precedence over the intent's symbol.
		if (ChartTabStockCharts.shareKey != null) {
			symbol = ChartTabStockCharts.shareKey;
		}
		// If the chosen symbol is not in the list, the pager stays on its first page.
		int ind = symbolList.indexOf(symbol);
		if (ind != -1)
			viewPager.setCurrentItem(ind);
		
		// Large and extra-large screen layouts both count as tablet.
		isTablet = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				|| ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
				
		SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
		boolean landscape = settings.getBoolean("landscape", false);

		// The stored "landscape" preference locks the orientation; otherwise the device sensor
		// decides it.
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}

@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is applied before setupViews calls setContentView.
		ThemeHelper.applyWindowTheme(this, false);
		setupViews();
	}
}
