/*
 * Shows one or more HTML widgets in swipeable tabs, one WebView page for each tab title. The
 * launching intent supplies the tab titles, the selected title and an HTML template. initViews
 * stores these in static fields that the static pager adapter and the fragments read back, so
 * initViews must run before the pager asks for pages. Each page takes the template, swaps the
 * placeholder symbol for its own tab title and loads the result. A saved theme setting switches
 * the template and the page background to dark.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tab activity, displays all kinds of Web Widget */
public class WebWidgetTab extends androidx.appcompat.app.AppCompatActivity {

	WebWidgetPagerAdapter pagerAdapter;
	
	/**
	 * The template is shared by every fragment. Because it is static, it carries over between
	 * launches and is replaced only when the intent brings new HTML.
	 */
	static String html = "";
	static int theme = 1; //0 = dark
	static ViewPager viewPager;
	private static String[] titles;//tab titles
	static String[] getTitles() {return titles;}

	private void initViews() {

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		// Without a titles array, the activity shows a single tab named by the title extra.
		titles = getIntent().getStringArrayExtra("titles");
		if (titles == null) {
			titles = new String[] {title};
		}
		List<String> titleList = new ArrayList<String>(Arrays.asList(titles)); 

		if (getIntent().getStringExtra("html") != null) {
			html = getIntent().getStringExtra("html");
		}
		
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
		// The theme comes from shared preferences and defaults to 1. A value of 0 rewrites every
		// "light" in the template to "dark", so the template must name its theme with that word.
		theme = prefs.getInt("THEME_INT", 1);
		if (theme == 0) { //change to dark theme
			html = html.replace("light", "dark");
		}
		
		// The adapter reads the titles statically, so they must be assigned above before the
		// adapter is attached.
		pagerAdapter = new WebWidgetPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);

		int position = titleList.indexOf(title); //if position = -1, then set to 0
		viewPager.setCurrentItem(position);

		//Show the tabs within the action bar
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
		// With exactly one tab the app bar is hidden; with more tabs it stays visible.
		if (titles != null && titles.length == 1) {
			appBarLayout.setVisibility(View.GONE);
		} else {
			appBarLayout.setVisibility(View.VISIBLE);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enable back navigation button
		getSupportActionBar().hide();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.fragment_tabs_new);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// The shared static pager is cleared only when it is this activity's own view. This keeps
		// a newer instance's pager if this older instance is destroyed after the newer one has
		// started.
		if (viewPager == findViewById(R.id.viewpager)) {
			viewPager = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A pager adapter that returns a fragment corresponding to one of the tabs.
	 */
	public static class WebWidgetPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		public WebWidgetPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return getTitles().length;
		}

		/**
		 * Returns the tab title of the given page.
		 */
		@Override
		public CharSequence getPageTitle(int page) {
			// The modulo keeps any page index inside the titles array; with three titles, page 4
			// gives titles[1].
			int m = page % getTitles().length;
			return getTitles()[m];
		}

		@Override
		public Fragment getItem(int page) {
			// Only the index travels with the fragment; the page content is read from the static
			// state when its view is created.
			return WebWidgetFragment.newInstance(page);
		}
	}

	/**
	 * Fragment contains WebView containing the contents of each tab.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public static class WebWidgetFragment extends Fragment {
		int pageIndex;

		/**
		 * Creates a fragment showing the given page.
		 */
		static WebWidgetFragment newInstance(int page) {
			WebWidgetFragment fragment = new WebWidgetFragment();
			Bundle args = new Bundle();
			args.putInt("num", page);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Reads the index passed by newInstance. The arguments bundle survives when the
			// framework re-creates the fragment.
			pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			WebView webView = new WebView(getActivity());
			webView.getSettings().setJavaScriptEnabled(true);
			// In the dark theme the WebView is transparent, so the activity background shows
			// behind the page.
			if (theme == 0) {
				webView.setBackgroundColor(Color.TRANSPARENT);
			}

			String title = getTitles()[pageIndex];
			// Strips "=X" from the title before it is inserted, so a title such as "ABC=X" is
			// inserted as "ABC".
			title = title.replace("=X", "");
			
			webView.loadDataWithBaseURL("file:///", html.replace("AAPL", title), "text/html", "utf-8", "");

			return webView;
		}
	} 

}
