/*
 * Shows price charts for one commodity symbol across eight time spans, one swipeable tab per span,
 * each tab a WebView that loads a chart page. The activity turns the "symbol" extra into a
 * caret-prefixed root symbol and keeps it, with the page count, in static fields. The pager
 * adapter and every ChartFragment read those fields later, so setupViews must run before any page
 * is built. Each fragment maps its period to a chart address, appends the lowercased symbol and
 * hands the result to a configured WebView.
 */
package com.android.stock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class CommodityFutureChart extends AppCompatActivity {
	private static String symbol = "";
	/**
	 * Starts at 1 and is raised to periods.length, which is 8, in setupViews before the adapter is
	 * attached; getCount returns it, so it decides how many tabs exist.
	 */
	static int pageCount = 1;
	/**
	 * Gives the tab order and titles; a fragment's position indexes this array, so position 0 is
	 * "5d" and position 7 is "5y".
	 */
	static String[] periods = { "5d", "1m", "3m", "6m", "1y", "2y", "3y", "5y" };
	private String baseUrl = "http://stockcharts.com/c-sc/sc?p=D&b=5&g=0&id=p51740018981&s=";

	static String getSymbol() {
		return symbol;
	}

	static ChartPagerAdapter pagerAdapter;
	static ViewPager viewPager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ThemeHelper.applyWindowTheme(this, false);

		setupViews();
	}

	public static class ChartPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public ChartPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int position) {
			return ChartFragment.newInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps any position inside the array; with eight periods, position 9 would
			// map to index 1 and show "1M".
			return (String) periods[position % periods.length].toUpperCase();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every existing page as gone whenever the data
			// set changes, so it rebuilds the fragments instead of reusing them.
			return POSITION_NONE;
		}
	}

	private void setupViews() {
		setContentView(R.layout.fragment_tabs_new1);
		String fullSymbol = getIntent().getStringExtra("symbol");
		symbol = fullSymbol;

		// Drops everything from the first dot on, so the extra must contain a dot; for example
		// "CL.NYM" becomes "CL", and the next step makes it "^CL".
		symbol = symbol.substring(0, symbol.indexOf("."));

		symbol = "^" + symbol;

		pageCount = periods.length;

		pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.setupWithViewPager(viewPager);

		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
		int bgColor = prefs.getInt("THEME_INT", 1);

		// A stored theme value of 0 gives a white tab strip; any other value, including the
		// default 1, gives black.
		tabs.setBackgroundColor((bgColor == 0 ? Color.WHITE : Color.BLACK));

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setVisibility(View.GONE);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
	}

	public static class ChartFragment extends Fragment {

		int periodIndex; // Specify the page number of all pages

		private String yahooUrl = "https://ichart.finance.yahoo.com";
		private String chartSettings = "&type=2";
		private String currentPeriod;

		static ChartFragment newInstance(int num) {
			ChartFragment f = new ChartFragment();

			// Supply num input as an argument
			Bundle args = new Bundle();
			args.putInt("num", num);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Adds one fixed entry so the bundle saved for this fragment is never empty.
			outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// periodIndex falls back to 1, the "1m" entry, when getArguments() gives null.
			periodIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			chartSettings = prefs.getString("CHART_SETTINGS", "&type=2&style=340");
			// periodIndex must lie between 0 and 7, or this lookup throws.
			currentPeriod = periods[periodIndex];

			String baseUrl = "http://stockcharts.com/c-sc/sc?p=D&b=5&g=0&id=p51740018981&s=";

			// Each entry of periods has its own branch below, so exactly one of them replaces the
			// default address above.
			if ("5d".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&yr=0&mn=0&dy=7&id=p14579283577&s=";
			}

			if ("1m".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&id=p14579283577&yr=0&mn=1&dy=0&s=";
			}

			if ("3m".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&id=p14579283577&yr=0&mn=3&dy=0&s=";
			}

			if ("6m".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&id=p14579283577&yr=0&mn=6&dy=0&s=";
			}

			if ("1y".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&id=p14579283577&yr=1&mn=0&dy=0&s=";
			}

			if ("2y".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&id=p14579283577&yr=2&mn=0&dy=0&s=";
			}

			if ("3y".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&id=p14579283577&yr=3&mn=0&dy=0&s=";
			}

			if ("5y".equalsIgnoreCase(currentPeriod)) {
				baseUrl = "http://stockcharts.com/c-sc/sc?p=D&id=p14579283577&yr=5&mn=0&dy=0&s=";
			}

			// Locale.ROOT keeps the lowercasing independent of the device language.
			String url = baseUrl + getSymbol().toLowerCase(java.util.Locale.ROOT);

			WebView wv = createChartView(url);
			return wv;

		}

		private WebView createChartView(String url) {
			WebView mWebView = new WebView(getActivity());
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl("file:///android_asset/not_found.html");
					return true;
				}
			});

			mWebView.loadUrl(url);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0");

			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

			SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
			int bgColor = prefs.getInt("THEME_INT", 1);

			// Matches the tab strip only for the default theme value 1; other values keep the
			// WebView's own background.
			if (bgColor == 1) {
				mWebView.setBackgroundColor(Color.BLACK);
			}

			return mWebView;
		}

	}
}
