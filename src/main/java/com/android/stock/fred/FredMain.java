/*
 * Builds the economic-indicator screen: a ViewPager of tabs titled from seriesTitles, a toolbar
 * menu that opens the other FRED screens, and a search field that hands keywords to SeriesList.
 * TabPagerAdapter decides per tab which fragment to build. The first two tabs get a
 * PagerListFragment listing catalog series, and every later tab gets a WebChartFragment for one
 * series whose id is found by title in seriesTitleIds. Tapping a series in a list opens SeriesMain
 * with the id in the "series" extra, and menu items start their target activity, most of them with
 * a "mode" extra.
 */
package com.android.stock.fred;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fred.FredCatalog;
import app.fred.FredClient;
import fred.SeriesAdapter;

import com.android.stock.FeedReader;
import com.android.stock.R;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FredMain extends AppCompatActivity {
    /**
     * Held so the anonymous listeners can build intents with this activity as their context.
     */
    Context context = this;

    /**
     * Serves one fragment per entry of seriesTitles. The two static arrays are its only data, so
     * tabs and titles change only when they are edited.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // seriesTitles has 27 entries, so there are 27 tabs: World, US and 25 single-series
            // charts.
            return FredMain.seriesTitles.length;
        }
        /**
         * Returning POSITION_NONE makes the pager treat every existing fragment as gone whenever
         * notifyDataSetChanged runs, so each page is rebuilt through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return FredMain.seriesTitles[position];
        }

        @Override
        public Fragment getItem(int pos) {
           // Positions 0 and 1 are the list tabs, and from 2 on each tab title is looked up in
           // seriesTitleIds. For example, pos 2 gives the title "Consumer Price Index", whose
           // entry "Consumer Price Index;CPIAUCSL" makes the chart fragment receive CPIAUCSL.
           if (pos > 1) {

               Map<?, ?> seriesHash = QuoteUtils.splitToMap(seriesTitleIds, ";");
               String title = FredMain.seriesTitles[pos];
               String seriesId = (String) seriesHash.get(title);
               return WebChartFragment.newInstance(pos, seriesId);
           } else {
               return PagerListFragment.newInstance(pos);
           }
        }
    }

    /**
     * A list page whose content depends on the page number stored in its arguments: 0 shows the
     * world series, 1 the US series and 2 the series named in a FRED update feed.
     */
    public static class PagerListFragment extends Fragment {

        private ListView listView;
        int pageNumber;
        static PagerListFragment newInstance(int num) {
            PagerListFragment f = new PagerListFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to 1, the US list.
            pageNumber = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_pager_list, container, false);
            listView = rootView.findViewById(android.R.id.list);
            View emptyView = rootView.findViewById(android.R.id.empty);
            TextView textEmptyView = (TextView) emptyView;
            // The empty placeholder is hidden, so an empty list shows nothing instead of its text.
            textEmptyView.setVisibility(View.GONE);
            ViewCompat.setNestedScrollingEnabled(listView, true);

            // Stays null for a page number outside 0 to 2, which leaves the list with no adapter.
            SeriesAdapter adapter = null;
            if (pageNumber == 0) {
                adapter = new SeriesAdapter(getActivity(), FredCatalog.worldSeriesLines);
            }
            if (pageNumber == 1) {
                adapter = new SeriesAdapter(getActivity(), FredCatalog.usSeriesLines);
            }

            if (pageNumber == 2) {
                try{

                    // The feed is read right here on the UI thread. Permitting everything lets
                    // that network read run without a StrictMode violation.
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

                    List<HashMap<String, String>> entries =
                            FeedReader.parseRssFeed("https://feeds.feedburner.com/stlfed-fred-updates",20,300,true);

                    // Each row becomes "id;name;NA", taken from the two comma-separated parts of the feed title
                    String[] rowArray = new String[entries.size()];
                    for (int i = 0; i < entries.size(); i++) {
                        HashMap<String, String> row = entries.get(i);
                        String title = row.get("title");
                        // Example: a title "Series: Price Index, ABC" splits at the comma into
                        // name and id and becomes "ABC;Price Index;NA". Any parts after the second
                        // are ignored, and titles with fewer than two parts are skipped.
                        String[] titleArray = title.split(",");
                        if(titleArray.length<2) continue;
                        String feedName = titleArray[0];
                        String feedId = titleArray[1];
                        String newFeedName = feedName.replace("Series:","");
                        title = feedId.trim() + ";" + newFeedName.trim() +";NA";
                        rowArray[i] = title;
                    }
                   // rowArray has one slot per feed entry, so it is empty only when the feed
                   // returned no entries. In that case, and on any exception while reading, the
                   // page shows the US catalog instead.
                   if(rowArray.length >0){
                        adapter = new SeriesAdapter(getActivity(),rowArray);
                    }else{
                        adapter = new SeriesAdapter(getActivity(),FredCatalog.usSeriesLines);
                    }
                       }catch(Exception eF){
                        eF.printStackTrace();
                        adapter = new SeriesAdapter(getActivity(),FredCatalog.usSeriesLines);
                    }

            }
            listView.setNestedScrollingEnabled(true);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position indexes a FredClient id list, so row order in the
                    // adapter must match that list. Page 0 uses the world ids and every other page
                    // the US ids.
                    String seriesid = (String) FredClient.getUsSeriesIds().get(position);
                    if(pageNumber ==0){
                        seriesid = (String) FredClient.getWorldSeriesIds().get(position);
                    }

                    Intent myIntent = new Intent(getActivity(), SeriesMain.class);
                    Bundle b = new Bundle();
                    b.putString("series", seriesid);
                    myIntent.putExtras(b);
                    startActivity(myIntent);
                }
            });
            return rootView;
        }


    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        // Only passes the change on; nothing in this activity is rebuilt here.
        super.onConfigurationChanged(config);
    }
    /**
     * Tab titles in tab order. From index 2 on, each must equal the title part of an entry in
     * seriesTitleIds, because getItem finds chart ids by this exact title.
     */
    static String[] seriesTitles = new String[]{"World", "US", "Consumer Price Index", "Real Gross Domestic Product",
            "Effective Federal Funds Rate", "Gross Domestic Product", "Civilian Unemployment Rate", "All Employees: Total nonfarm",
            "University of Michigan: Consumer Sentiment", "Housing Starts: Total: New Privately Owned Housing Units Started",
            "Producer Price Index: All Commodities", "Producer Price Index: Finished Goods", "Producer Price Index: Industrial Commodities",
            "Bank Prime Loan Rate", "3-Month Treasury Bill: Secondary Market Rate", "10-Year Treasury Constant Maturity Rate",
            "30-Year Conventional Mortgage Rate", "M2 Money Stock", "M1 Money Stock", "St. Louis Adjusted Monetary Base",
            "Moody's Seasoned Aaa Corporate Bond Yield", "Moody's Seasoned Baa Corporate Bond Yield", "St. Louis Fed Financial Stress Index",
            "S&P 500 Stock Price Index", "BofA Merrill Lynch US High Yield Master II Option-Adjusted Spread",
            "Real personal consumption expenditures", "Average Hourly Earnings"};

    /**
     * Title;id pairs for the chart tabs, 25 of them, one for each title after World and US.
     */
    public static final String[] seriesTitleIds = new String[]{"Consumer Price Index;CPIAUCSL","Real Gross Domestic Product;GDPC1",
            "Effective Federal Funds Rate;FEDFUNDS","Gross Domestic Product;GDP","Civilian Unemployment Rate;UNRATE",
            "All Employees: Total nonfarm;PAYEMS","University of Michigan: Consumer Sentiment;UMCSENT",
            "Housing Starts: Total: New Privately Owned Housing Units Started;HOUST","Producer Price Index: All Commodities;PPIACO",
            "Producer Price Index: Finished Goods;PPIFGS","Producer Price Index: Industrial Commodities;PPIIDC",
            "Bank Prime Loan Rate;MPRIME","3-Month Treasury Bill: Secondary Market Rate;TB3MS",
            "10-Year Treasury Constant Maturity Rate;DGS10","30-Year Conventional Mortgage Rate;MORTG","M2 Money Stock;M2","M1 Money Stock;M1",
            "St. Louis Adjusted Monetary Base;BASE","Moody's Seasoned Aaa Corporate Bond Yield;AAA","Moody's Seasoned Baa Corporate Bond Yield;BAA",
            "St. Louis Fed Financial Stress Index;STLFSI","S&P 500 Stock Price Index;SP500",
            "BofA Merrill Lynch US High Yield Master II Option-Adjusted Spread;BAMLH0A0HYM2",
            "Real personal consumption expenditures;DPCERX1A020NBEA","Average Hourly Earnings;CES0500000003"};

    FredMain.TabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    SearchView  searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);

        setTitle("Economic Indicators");
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the US tab rather than World.
        viewPager.setCurrentItem(1);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode, so the 27 tabs scroll instead of being squeezed to fit.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar call at the end, which then refers to this
        // toolbar.
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout appBar = findViewById(R.id.appbar);
        appBar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fred_menu, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Returning false keeps the menu from being shown when the search item has no SearchView.
        if(searchView == null) return false;
        searchView.setQueryHint("Enter keyword");
        searchView.setSubmitButtonEnabled(true);
        searchView.setFocusable(false);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The text is read from the view rather than from the query argument. An empty
                // query does nothing, and after a search the field is collapsed and cleared so it
                // starts empty next time.
                String q = searchView.getQuery().toString();
                if (q == null || "".equals(q)) return true;
                launchSearch(FredMain.this, q);
                searchMenuItem.collapseActionView();
                searchView.setQuery("",false);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks typing as handled, so nothing happens until the query is
                // submitted.
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field also collapses it and drops the typed text.
                if(!hasFocus){
                    searchMenuItem.collapseActionView();
                    searchView.setQuery("",false);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent nextScreen;
        Bundle b;

        // Branches that only set nextScreen are started at the end. The search, home and
        // unknown-item branches return early and start nothing there. The tag, release and source
        // intents differ only in their "mode" extra.
        int selectedId = item.getItemId();
        if (selectedId == R.id.update) {
            nextScreen = new Intent(context, SeriesList.class);
            b = new Bundle();
            b.putString("mode", "update");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.category) {
            nextScreen = new Intent(this, CategoryList.class);
        } else if (selectedId == R.id.tag) {
            nextScreen = new Intent(context, ReleaseAndSourceList.class);
            b = new Bundle();
            b.putString("mode", "tag");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.release) {
            nextScreen = new Intent(context, ReleaseAndSourceList.class);
            b = new Bundle();
            b.putString("mode", "release");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.source) {
            nextScreen = new Intent(context, ReleaseAndSourceList.class);
            b = new Bundle();
            b.putString("mode", "source");
            nextScreen.putExtras(b);
        } else if (selectedId == R.id.calendar) {
            nextScreen = new Intent(this, ReleaseCalendar.class);
        } else if (selectedId == R.id.action_search) {
            // Uses the text already typed into the search view; an empty field does nothing.
            String q = searchView.getQuery().toString();
            if (q == null || "".equals(q)) return true;
            startSearchActivity(q);
            return true;
        } else if (selectedId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(nextScreen);
        return true;
    }
    /**
     * Every search goes through here: SeriesList gets mode "search" plus the keyword.
     */
    private void startSearchActivity(String keyword) {
        Intent myIntent = new Intent(context, SeriesList.class);
        Bundle b = new Bundle();
        b.putString("mode", "search");
        b.putString("keyword", keyword);
        myIntent.putExtras(b);
        startActivity(myIntent);
    }
    /**
     * Static entry point for the query listener, which reaches the private starter through the
     * activity passed in.
     */
    static void launchSearch(FredMain app, String query) {
        app.startSearchActivity(query);
    }
}
