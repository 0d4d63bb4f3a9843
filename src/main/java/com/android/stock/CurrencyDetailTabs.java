/*
 * Shows one tab per currency symbol passed in the "symbolsArr" extra and opens on the tab of the
 * "symbol" extra. Each page is a CurrencyNewsFragment that gets the whole list joined with commas
 * plus its own symbol. Tab titles drop the "=X" suffix, and the ad area is shown or hidden through
 * AdManager when the orientation changes.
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

import java.util.Arrays;

public class CurrencyDetailTabs extends AppCompatActivity {
    private String symbol;
    private String[] symbols;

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

        symbol = getIntent().getStringExtra("symbol");
        // Must be non-null, because Arrays.asList below and every adapter method index into this
        // array.
        symbols = getIntent().getStringArrayExtra("symbolsArr");

        DetailPagerAdapter detailPagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(detailPagerAdapter);
        // Opens on the tab of the chosen symbol. If the symbol is not in the array, indexOf
        // returns -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(Arrays.asList(symbols).indexOf(symbol));

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Set up after the adapter is attached, so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout ab = findViewById(R.id.appbar);
        ab.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the back arrow in the toolbar
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class DetailPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return symbols.length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Drops the "=X" suffix, so "USDJPY=X" shows as "USDJPY". The modulo keeps the index
            // inside the array.
            return symbols[position % symbols.length].replace("=X", "");
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the full comma-joined list together with the symbol at its own
            // position.
            return CurrencyNewsFragment.newInstance(QuoteUtils.joinTrimmed(symbols, ","), symbols[position]);
        }
    }
}
