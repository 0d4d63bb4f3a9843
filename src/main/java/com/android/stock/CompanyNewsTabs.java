/*
 * Shows news for one symbol as five swipeable tabs, each a NewsFeedFragment built from a source
 * address. onCreate copies the "symbol" and "market" extras into static fields before the pager
 * adapter is attached. The adapter reads the symbol through getSymbol each time it builds a page.
 * getItem picks the address by tab position, with special handling for BTCUSD on the first two
 * tabs and with the suffix stripped for the tweet search.
 */
package com.android.stock;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.net.URLEncoder;

public class CompanyNewsTabs extends AppCompatActivity {
	private static final String[] tabTitles = { "Yahoo", "Google", "Latest", "StockTwits", "Twitter" };

	static String[] getTabTitles() {
		return tabTitles;
	}

	/**
	 * These defaults apply only until onCreate copies the intent extras over them.
	 */
	private static String symbol = "GOOGL";
	private static String market = "US";

	static String getSymbol() {
		return symbol;
	}

	class NewsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return getTabTitles().length;
		}

		@Override
		public Fragment getItem(int position) {
			 // Every position from 0 to 4 replaces this first value below.
			 String url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=" + getSymbol();

			if (position == 0) {
				url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=" + URLEncoder.encode(getSymbol());

				if ("BTCUSD".equalsIgnoreCase(getSymbol())) {
					url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=" +"BTC-USD";
				}
			}

			if (position == 1) {
				url = "https://news.google.com/rss/search?hl=en-US&q=$stock&gl=US&ceid=US:en";
				// Replaces the single "stock" in the query with the encoded symbol plus "+stock",
				// so AAPL gives q=$AAPL+stock. URLEncoder turns any "$" in the symbol into %24, so
				// the replacement holds no group reference for replaceAll.
				url = url.replaceAll("stock", URLEncoder.encode(getSymbol()) + "+stock");

				if ("BTCUSD".equalsIgnoreCase(getSymbol())) {
					url = "https://news.google.com/rss/search?hl=en-US&q=cryptocurrency&gl=US&ceid=US:en";
				}
			}

			if (position == 2) {
				url = "https://www.nasdaq.com/feed/rssoutbound?symbol=" + getSymbol();
			}

			if (position == 3) {
				url = "https://api.stocktwits.com/api/2/streams/symbol/" + getSymbol() +".json";
			}

			if (position == 4) {
				String symbol = getSymbol();
				
				// Drops the suffix from the first dot on, so "BP.L" is searched as $BP.
				if (symbol.indexOf(".") != -1) {
					symbol = symbol.substring(0, symbol.indexOf("."));
				}
				
				url = "https://twitter.com/search?q=$" + symbol;
			}

			return NewsFeedFragment.newInstance(url);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the five titles.
			return (String) getTabTitles()[position % getTabTitles().length].toUpperCase();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AdManager.setAdLayoutVisible(this, newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, false);
		setContentView(R.layout.fragment_tabs_new);
		market = getIntent().getStringExtra("market");
		symbol = getIntent().getStringExtra("symbol");
		String quote = getIntent().getStringExtra("quote");
		// When the "quote" extra is present, it is used as the title in place of the symbol.
		setTitle(quote != null ? quote : symbol);

		NewsPagerAdapter fragmentAdapter = new NewsPagerAdapter(getSupportFragmentManager());
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(fragmentAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Makes the toolbar the action bar that getSupportActionBar returns below.
		setSupportActionBar(toolbar);

		toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
		appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}
}
