/*
 * Shows a tabbed market summary: the activity builds a ViewPager whose pages are list fragments,
 * one per entry of the static tab title array, and links it to a TabLayout. Each page fragment,
 * when its view is created, fetches its rows on a background thread through YahooQuoteFetcher. It
 * then posts back to its handler, which swaps in the new rows and symbols and binds them to the
 * list. Tapping a row opens QuoteDetails for that symbol, and the toolbar Refresh item reloads the
 * visible tab. The pager and its adapter sit in static fields that fragments read to find the
 * current tab, so they are usable only while an activity instance holds them.
 */
package com.android.stock;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketOverview extends AppCompatActivity
{

    /**
     * Array order is page order: index i here is page i, and onCreate sets the page count from
     * this array's length.
     */
    private static String[] tabTitles = new String[] {
            "US",
            "Asia",
            "Europe",
            "America",
            "Rates",
            "Commodities",
            "Currencies",
            "Cryptocurrencies"
    };

    /**
     * Starts at 10, but onCreate and every loadData overwrite it with tabTitles.length, so
     * getCount reports 8 once the activity has been created.
     */
    static int tabCount = 10;

    /**
     * Static so page fragments can ask which tab is visible; assigned in onCreate and cleared in
     * onDestroy.
     */
    static ViewPager viewPager;

    static TabPagerAdapter pagerAdapter;

    static String[] getTabTitles() {
        return tabTitles;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onDestroy() {
        // The statics are cleared only if they still point at this activity's pager, so if a newer
        // MarketOverview has since run onCreate and replaced them, its references are kept.
        if (viewPager == findViewById(R.id.viewpager)) {
            viewPager = null;
            pagerAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        setTitle("Market Overview");
        // Must run before the adapter is attached so getCount reports one page per title.
        tabCount = tabTitles.length;
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes tab labels from the adapter's getPageTitle, so the adapter has
        // to be set on the pager first.
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds a fresh fragment for each page position through getItem; the page count and titles
     * come from the outer activity's static state.
     */
    public static class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Maps the titles through QuoteUtils.firstPartOfEach with ":" and indexes by position
            // modulo the array length, so a position past the end wraps, e.g. position 9 with 8
            // titles gives index 1.
            return QuoteUtils.firstPartOfEach(MarketOverview.getTabTitles(), ":")[position % QuoteUtils.firstPartOfEach(MarketOverview.getTabTitles(), ":").length];
        }

        @Override
        public Fragment getItem(int position) {
            return MarketOverviewFragment.newInstance(position);
        }
    }

    public static class MarketOverviewFragment extends ListFragment {

        final int pageIndex = 0;
        int position;
        private ListView listView;

        static ListView getListView(MarketOverviewFragment instance) {
            return instance.listView;
        }

        /**
         * The page index travels in the arguments Bundle under "num" rather than through a
         * constructor, so a fragment rebuilt by the framework keeps its page; onCreate reads it
         * back.
         */
        static MarketOverviewFragment newInstance(int position) {
            MarketOverviewFragment f = new MarketOverviewFragment();

            Bundle args = new Bundle();
            args.putInt("num", position);
            f.setArguments(args);

            return f;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // Id 0 is the Refresh entry added in onCreateOptionsMenu; it reloads the tab the
                // pager currently shows, looked up by index in the raw title array.
                case 0:
                    String tag = MarketOverview.getTabTitles()[MarketOverview.viewPager.getCurrentItem()];
                    loadData(tag);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        }

        public void loadData(String tag) {
            MarketOverview.tabCount = MarketOverview.getTabTitles().length;

            // The fetch runs off the main thread and fills new lists, so the lists behind the
            // current adapter are untouched until the swap on the handler.
            new Thread() {
                public void run() {
                    final List<Map<String, String>> newRows = new ArrayList<Map<String, String>>();
                    final List<String> newSymbols = new ArrayList<String>();
                    YahooQuoteFetcher.loadMarketOverview(tag, newRows, newSymbols);
                    // List and adapter work has to happen on the UI thread, so the swap of rows
                    // and symbols and the rebind are posted to handler, which is bound to the
                    // looper of the thread that created the fragment.
                    handler.post(new Runnable() {
                        public void run() {
                            rows = newRows;
                            symbols = newSymbols;
                            loadRunnable.run();
                        }
                    });
                }
            }.start();
        }

        final Handler handler = new Handler();

        /**
         * Rebuilds the list adapter from the current rows on every run, mapping the six row keys
         * to the six text views of market_overview_row in matching order.
         */
        final Runnable loadRunnable = new Runnable() {
            public void run() {
                try {
                    ThemedRowAdapter adapter = new ThemedRowAdapter(getActivity(), rows, R.layout.market_overview_row,
                            new String[]{
                                    "symbol",
                                    "regularMarketPrice",
                                    "changeUp",
                                    "changeDown",
                                    "shortName",
                                    "regularMarketTime"
                            },
                            new int[]{
                                    R.id.text1,
                                    R.id.text2,
                                    R.id.text3,
                                    R.id.text4,
                                    R.id.text5,
                                    R.id.text6
                            });
                    MarketOverviewFragment.getListView(MarketOverviewFragment.this).setAdapter(adapter);
                    MarketOverviewFragment.getListView(MarketOverviewFragment.this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                            Intent intent = new Intent(getActivity(), QuoteDetails.class);
                            Bundle bundle = new Bundle();
                            // The tapped index is looked up in symbols, so symbols must line up
                            // with rows in order and length.
                            bundle.putString("symbol", symbols.get(position));
                            // The market is always "US", whichever tab is showing.
                            bundle.putString("market", "US");

                            bundle.putString("title", MarketOverview.getTabTitles()[MarketOverview.viewPager.getCurrentItem()]);
                            String[] titles = new String[0];
                            // toArray with a zero-length array returns a new array sized to the
                            // list; it is passed as "titles" so the details screen receives every
                            // symbol of this tab.
                            titles = symbols.toArray(titles);
                            bundle.putStringArray("titles", titles);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

                    AdManager.loadBannerAd(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        /**
         * Each load replaces these lists whole rather than changing them; they are read only on
         * the handler thread and in row clicks.
         */
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        List<String> symbols = new ArrayList<String>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Page index from the arguments.
            position = getArguments() != null ? getArguments().getInt("num") : 0;

            // Without this, onCreateOptionsMenu is not called and the Refresh item never appears.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Id 0 matches the case in onOptionsItemSelected; show-as-action 2 is
            // MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps the refresh icon on the toolbar.
            menu.add(0, (int)0, 0, "Refresh").setIcon(R.drawable.ic_action_refresh).setShowAsAction(2);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_pager_list,
                    container, false);
            // Kept in a field so loadRunnable can reach it through getListView(instance) after the
            // fetch completes.
            listView = (ListView) view.findViewById(android.R.id.list);
            listView.setNestedScrollingEnabled(true);

            // Every view creation starts a fetch, so a page the pager destroys and rebuilds loads
            // its data again; the tag is this fragment's position indexed into the titles mapped
            // through firstPartOfEach.
            loadData(QuoteUtils.firstPartOfEach(MarketOverview.getTabTitles(), ":")[position]);

            return view;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button instead of navigating to a
                // parent activity.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
