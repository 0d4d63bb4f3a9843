/*
 * Hosts seven scrollable tabs about one fixed symbol, BTCUSD: a coin list, a commodity page, then
 * five news feeds whose addresses getItem builds from the symbol. The tab count and titles come
 * from tabTitles, while getItem picks content by position, so the two must keep the same order.
 * Each news tab becomes a NewsFeedFragment given only its feed address.
 */
package com.android.stock.currency;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.AdManager;
import com.android.stock.NewsFeedFragment;
import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import currency.CryptoListFragment;

import java.net.URLEncoder;

public class CryptocurrencyTab extends AppCompatActivity {

    /**
     * Positions follow the branches in getItem: 0 is the coin list, 1 the futures page, and 2 to 6
     * the feeds.
     */
    private static final String[] tabTitles = new String[]{
            "Cryptocurrencies",
            "Bitcoin Futures",
            "Yahoo",
            "Google",
            "Latest",
            "Twitter",
            "StockTwits"
    };

    /**
     * Nothing in this class assigns it after initialization, so every feed address is built for
     * BTCUSD and the BTCUSD cases below apply.
     */
    private static String symbol = "BTCUSD";

    static String[] getTabTitles() {
        return tabTitles;
    }

    static String getSymbol() {
        return symbol;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The ad area's visibility follows the new orientation before the framework handles the
        // change.
        AdManager.setAdLayoutVisible(this, newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);

        setTitle("Cryptocurrencies");

        TabPagerAdapter tpa = new TabPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(tpa);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout appbar = (AppBarLayout)this.findViewById(R.id.appbar);
        appbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // toolbar back arrow
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Page count follows the title array, so adding a title needs a matching branch in getItem.
            return getTabTitles().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For positions below the title count, the modulo leaves the position unchanged.
            return getTabTitles()[position % getTabTitles().length].toUpperCase();
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0) {
            	return CryptoListFragment.newInstance("");
            }
            if(position == 1) {
                return CommodityFragment.newInstance("");
            }          

            // Default address, replaced by the matching branch below; positions 2 to 6 each set
            // their own.
            String url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=" + CryptocurrencyTab.getSymbol();
            if (position == 2) {
                url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=" + URLEncoder.encode(CryptocurrencyTab.getSymbol());

                if("BTCUSD".equalsIgnoreCase(CryptocurrencyTab.getSymbol())) {
                    // BTCUSD gets its own query with the "=X" suffix instead of the encoded
                    // symbol.
                    url = "https://feeds.finance.yahoo.com/rss/2.0/headline?s=BTCUSD=X";
                }
            }            
            if(position == 3) {
    			String newUrl = "https://news.google.com/news/rss/search/section/q/stock/stock?hl=en&ned=us";
    			// replaceAll swaps both "stock" path segments, so for ETHUSD they would become
    			// "ETHUSD+stock/ETHUSD+stock".
    			newUrl = newUrl.replaceAll("stock", URLEncoder.encode(CryptocurrencyTab.getSymbol()) + "+" + "stock");
                url = newUrl;
                
                if("BTCUSD".equalsIgnoreCase(CryptocurrencyTab.getSymbol())) {
                    // BTCUSD searches for cryptocurrency news instead of the symbol.
                    url = "https://news.google.com/news/rss/search/section/q/cryptocurrency/cryptocurrency?hl=en&ned=us";
                }
            }
            if(position == 4) {
                url = "https://www.nasdaq.com/feed/rssoutbound?symbol=" + CryptocurrencyTab.getSymbol();
            }
            if(position == 5) {
                String sym = CryptocurrencyTab.getSymbol();
                // Drops everything from the first "." so that, for example, "BRK.B" becomes "BRK"
                // before the "$" prefix is added.
                if(sym.indexOf(".") != -1) {
                    sym = sym.substring(0, sym.indexOf("."));
                }
                url = "http://search.twitter.com/search.json?q=$" + sym;
            }
            if(position == 6) {
                // The symbol goes into the path unencoded, followed by ".json".
                url = "https://api.stocktwits.com/api/2/streams/symbol/" + CryptocurrencyTab.getSymbol() + ".json";
            }

            return NewsFeedFragment.newInstance(url);
        }
    }
}
