/*
 * Hosts the three tabs of one series (chart, data and info) in a ViewPager linked to a TabLayout,
 * and opens on the data tab. The series id is not passed to the tab fragments in their arguments;
 * each reads it from this activity's intent extra series. In landscape the action bar and tabs are
 * hidden and the window goes full screen, and portrait restores them.
 */
package com.android.stock.fred;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class SeriesMain extends AppCompatActivity {

    /**
     * The order must match the positions handled in getItem: 0 chart, 1 data, 2 info.
     */
    private static final String tabTitles[] = new String[] { "Chart", "Data", "Info"};

    static String[] getTabTitles() {
        return tabTitles;
    }

    /**
     * Kept as a field so onConfigurationChanged can hide or show the tabs; it stays null until
     * onCreate assigns it.
     */
    TabLayout tabLayout;
    /**
     * Android calls this only for configuration changes the activity declares it handles itself;
     * the null checks cover a missing action bar or tab layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //noinspection ConstantConditions
            if(getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //noinspection ConstantConditions
            if(getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        setTitle("Series Details");

        final SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(sectionsPagerAdapter);
        // Position 1 is the data tab, so the screen opens on the list of observations.
        viewPager.setCurrentItem(1);


        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Takes the tab labels from getPageTitle and keeps tab selection and page swipes in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar and the app bar are both painted with the theme's action bar color.
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout appBarLayout = (AppBarLayout) this.findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(final int i) {
            if(i == 0) {
                // The chart gets an empty series id, which makes WebChartFragment fall back to the
                // activity's intent extra.
                WebChartFragment f = WebChartFragment.newInstance(0, "");
                return f;
            } else if(i == 1) {
                SeriesDataFragment f = SeriesDataFragment.newInstance(1);
                return f;
            } else if(i == 2) {
                SeriesInfoFragment f = SeriesInfoFragment.newInstance(2);
                return f;
            }
            // Any position outside 0 to 2 also yields a chart page.
            WebChartFragment f = WebChartFragment.newInstance(0, "");
            return f;
        }

        @Override
        public int getCount() {
            // The tab count is tied to the titles array, so adding a title requires a matching
            // case in getItem.
            return getTabTitles().length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Wraps the position into the titles array, so position 4 gives 4 % 3 = 1, which is
            // Data.
            return getTabTitles()[position % getTabTitles().length];
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The up arrow acts like the back key; other items get the default handling.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
               ret = super.onOptionsItemSelected(item);
               break;
        }
        return ret;
    }
}
