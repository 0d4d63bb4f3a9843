/*
 * Hosts four tabs: converter, currency list, news and crypto list. Each tab's fragment is built by
 * position in TabsPagerAdapter.getItem, and the screen opens on the currency list. A banner ad is
 * loaded once the layout is ready, and AdManager shows or hides the ad area when the orientation
 * changes.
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

import currency.CryptoListFragment;

/**
 *  Hosts the currency tab fragments
 */
public class CurrencyTabs extends AppCompatActivity {
    /**
     * Positions here must match the branches in getItem below: 0 Converter, 1 Currencies, 2 News, 3
     * Crypto.
     */
    private static final String[] tabTitles = new String[] {"Converter", "Currencies", "News","Crypto"};

    static String[] getTabTitles() {
        return tabTitles;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // AdManager shows or hides the ad area for the new orientation before the framework
        // handles the change.
        AdManager.setAdLayoutVisible(this, newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);

        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(tabsPagerAdapter);
        // Opens on tab 1, the currency list, rather than the converter.
        viewPager.setCurrentItem(1);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Set up after the adapter is attached, so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout ab = findViewById(R.id.appbar);
        ab.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner is requested only after the layout and toolbar are in place.
        AdManager.loadBannerAd(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class TabsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // The page count follows the title array, so adding a title also requires a branch in
            // getItem.
            return CurrencyTabs.getTabTitles().length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the position inside the four titles.
            return CurrencyTabs.getTabTitles()[position % CurrencyTabs.getTabTitles().length];
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment with an empty argument; the state pager adapter
            // keeps and restores the fragments it has already made.
            if (position == 0) return CurrencyConverterFragment.newInstance("");
            if (position == 1) return CurrenciesFragment.newInstance("");
            if (position == 2) return CurrencyNewsFragment2.newInstance("");
            if (position == 3) return CryptoListFragment.newInstance("");
            // Fallback for any position above 3. With getCount at four, the pager never asks for
            // one.
            return CurrenciesFragment.newInstance("");
        }
    }
}
