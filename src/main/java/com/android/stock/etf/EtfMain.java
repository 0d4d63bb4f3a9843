/*
 * Shows ETF data in a tabbed ViewPager whose content depends on the section picked in the bottom
 * navigation. A navigation tap stores the new section in the shared field and then rebuilds the
 * pager with a fresh adapter. The adapter reads that field on every getItem and getCount call, so
 * the field must be set before setupViews runs. Sections 0 and 1 show one page per ETF category.
 * Section 2 shows a single page with the tabs hidden.
 */
package com.android.stock.etf;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.StockConstants;
import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

/**
 * Shows ETF data in three sections chosen from the bottom navigation. The value of section (0, 1
 * or 2) picks both the fragment type in getItem() and the page count in getCount() of SectionPagerAdapter.
 */
public class  EtfMain extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Section 0 is overview, 1 is performance and 2 is portfolio. getItem treats any value other
     * than 1 or 2 like 0, and getCount changes the page count only for 2.
     */
    int section = 0;
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Each branch sets section before calling reload, so the adapter built in setupViews
            // sees the new value. Returning true marks the tapped item as selected. Unknown ids
            // return false and leave the selection as it was.
            switch (item.getItemId()) {
                case R.id.navigation_overview:
                    section = 0;
                    reload(EtfMain.this);
                    return true;

                case R.id.navigation_performance:
                    section = 1;
                    reload(EtfMain.this);
                    return true;

                case R.id.navigation_portfolio:
                    section = 2;
                    reload(EtfMain.this);
                    return true;

            }

            return false;
        }
    };

    /**
     * Delegates to setupViews on the given activity, so calling it from the anonymous listener
     * rebuilds the whole screen.
     */
    static void reload(EtfMain main) {
        main.setupViews();


    }

    /**
     * Runs once from onCreate and again on every section change. Each call rebinds the toolbar,
     * builds a new adapter and registers the navigation listener again.
     */
    private void setupViews() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar( toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(EtfMain.this));
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.setBackgroundColor(ThemeHelper.getActionBarColor(EtfMain.this));
        SectionPagerAdapter mSectionPagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tabs are bound here, before an adapter is set. They pick up titles when the adapter
        // is set below, because TabLayout follows the pager's adapter.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The portfolio section has one page, so the tabs are hidden. The else branch restores
        // them because an earlier switch to section 2 may have hidden them.
        if (section ==2) {
            tabLayout.setVisibility(View.GONE);
        }else {
            tabLayout.setVisibility(View.VISIBLE);
        }
        mViewPager.setAdapter(mSectionPagerAdapter);
        mViewPager.getAdapter().notifyDataSetChanged();
        // Returns to the first page so a section with fewer pages does not keep an index from the
        // previous section. For example, page 5 of the overview would not exist in the one-page
        // portfolio section.
        mViewPager.setCurrentItem(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        BottomNavigationView navView = findViewById(R.id.navigation);
        navView.setOnNavigationItemSelectedListener(navListener);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.etf_main);
        setTitle("ETFs");

        setupViews();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner, not static, because getItem and getCount read the activity's section field.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The page position is handed to the chosen fragment as its argument.
            if(section == 1)
                return PerformanceFragment.newInstance(position);
            else if(section ==2)
                return EtfPortfolioListFragment.newInstance(position);
            else
                return OverviewFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // One page per etfCategories entry in sections 0 and 1, and exactly one page in
            // section 2.
            int len = StockConstants.etfCategories.length;
            if(section == 2)
                len = 1;
            return len;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles come from etfCategories split at ":". position stays below
            // etfCategories.length because getCount() never returns more than that.
            String[] titles = QuoteUtils.firstPartOfEach(StockConstants.etfCategories,":");

            return titles[position];
        }
    }

}
