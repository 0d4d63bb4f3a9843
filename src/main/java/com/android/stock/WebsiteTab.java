/*
 * Shows a set of websites in swipeable tabs, each tab a WebView that loads its page. Each entry of
 * the intent's "defaultItems" array is split at "@" into a tab title and a URL. The titles and the
 * title-to-URL map are kept in static fields that the static adapter and the fragments read. Each
 * fragment creates a WebView, publishes it through the static webView field, then configures and
 * loads it through that field, so these steps must stay in that order.
 */
package com.android.stock;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

public class WebsiteTab extends androidx.appcompat.app.AppCompatActivity {

	WebsitePagerAdapter pagerAdapter;
	private static String[] titles;//tab titles
	/**
	 * Maps each tab title to the URL its page loads; it is filled in onCreate from the same
	 * entries as the titles.
	 */
	private static Map<String, String> titleUrls;
	static ViewPager viewPager;
	/**
	 * Holds only the WebView of the most recently created page. Earlier pages keep their own views
	 * but no longer have this reference.
	 */
	private static WebView webView;
	
	static WebView getWebView() {return webView;}
	static Map getTitleUrls() {return titleUrls;}
	static String[] getTitles() {return titles;}
	static void setWebView(WebView webView) {WebsiteTab.webView = webView;}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		// Passes the new orientation to the ad layout before the default handling runs.
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.fragment_tabs_new);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(getIntent().getStringExtra("title"));
		}

		String[] defaultItems = getIntent().getStringArrayExtra("defaultItems");
		titles = QuoteUtils.firstPartOfEach(defaultItems, "@");
		titleUrls = QuoteUtils.splitToMap(defaultItems, "@");

		pagerAdapter = new WebsitePagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Opens on the tab given by the "position" extra, or on the first tab when it is absent.
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

		//Show the tabs within the action bar
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enable back navigation button
		getSupportActionBar().hide();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Static references are cleared only when they belong to this activity, so a newer
		// instance's pager and WebView survive this one's teardown.
		if (viewPager != null && viewPager.getContext() == this) viewPager = null;
		if (webView != null && webView.getContext() == this) webView = null;
		super.onDestroy();
	}

	/**
	 * A pager adapter that returns a fragment corresponding to one of the tabs.
	 */
	public static class WebsitePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		public WebsitePagerAdapter(androidx.fragment.app.FragmentManager fm) {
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
			// The modulo keeps any page index inside the titles array; with three titles, page 5
			// gives titles[2].
			int m = page % getTitles().length;
			return getTitles()[m];
		}

		@Override
		public Fragment getItem(int page) {
			return WebsiteFragment.newInstance(page);
		}
	}

	/**
	 * Fragment contains WebView containing the contents of each tab.
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	public static class WebsiteFragment extends Fragment {
		int pageIndex;

		/**
		 * Configures the WebView currently held in the static field, not one passed in, then loads
		 * the URL and returns that same view. The caller must call setWebView first.
		 */
		private WebView loadUrl2(String url) {
			getWebView().getSettings().setJavaScriptEnabled(true);
			getWebView().getSettings().setBuiltInZoomControls(true);
			getWebView().getSettings().setDomStorageEnabled(true);
			// Setting a client keeps link navigation inside this WebView. Only load errors are
			// handled, with a short toast that shows the error description.
			getWebView().setWebViewClient(new WebViewClient() {
	        	@Override
	        	public void onPageFinished(WebView view, String url) {            		
	        	}
	        	
	        	@Override
	        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	}
	        	
	        	@Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            	Toast.makeText(WebsiteFragment.this.getActivity(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
	            }
	        });
			
			getWebView().loadUrl(url);
			return getWebView();
		}
		
		/**
		 * Creates a fragment showing the given page.
		 */
		static WebsiteFragment newInstance(int page) {
			WebsiteFragment fragment = new WebsiteFragment();
			Bundle args = new Bundle();
			args.putInt("num", page);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			WebView webView = new WebView(getActivity());
			// Published before loadUrl2 runs, because loadUrl2 reads the view back from the static
			// field.
			setWebView(webView);

			String title = getTitles()[pageIndex];
			// Looks up this tab's URL by its title in the map built in onCreate.
			String url = (String) getTitleUrls().get(title);
			loadUrl2(url);

			return getWebView();
		}
	} 

}
