/*
 * Shows ETF market movers in five scrollable tabs, where each tab is a list fragment that fetches
 * one screener on a background thread and fills its list on the main thread. The activity builds a
 * pager adapter whose page count and titles come from the static tabTitles array, and the tab
 * strip takes its labels from that adapter. Each fragment maps its page position to a screener key
 * and stores the rows in movers, then posts updateRunnable through a Handler to set the list
 * adapter and click handling. Tapping a row opens QuoteDetails with the tapped symbol and the
 * tab's whole symbol list. The static tabCount and pagerAdapter are shared by the activity, the
 * adapter and every fragment.
 */
package com.android.stock.etf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.QuoteDetails;
import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.android.stock.ScreenerMain;
import com.android.stock.AdManager;
import com.android.stock.QuoteUtils;
import com.android.stock.MarketMoversAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class EtfMarketMovers extends AppCompatActivity {

    public static String[] tabTitles = new String[]{"Actives", "Gainers", "Losers", "Top ETFs", "Hist Best"};
    /**
     * Starts at 10 but is reset to tabTitles.length before the adapter is attached; getCount
     * returns it and getPageTitle indexes tabTitles, so a count above the array length would
     * throw.
     */
    static int tabCount = 10;
    /**
     * Static so each fragment's updateRunnable can call notifyDataSetChanged on it; it is replaced
     * on each setupViewPager call.
     */
    static MoversPagerAdapter pagerAdapter;
    static int defaultTab = 0;
    ViewPager viewPager;

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Shows or hides the ad layout for the new orientation before the default handling runs.
        AdManager.setAdLayoutVisible(this, configuration.orientation);
        super.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyWindowTheme(this, true);

        setContentView(R.layout.fragment_tabs_new1);
        setTitle("ETF Movers");

        setupViewPager();
    }

    /**
     * The action-bar Home button behaves like Back; other items fall through to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    private void setupViewPager() {

        // Set first, because the adapter created below reads tabCount for its page count.
        tabCount = tabTitles.length;

        // Set up the ViewPager with the sections adapter.
        pagerAdapter = new MoversPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout's own toolbar is hidden, and the activity's support action bar, when present,
        // is shown instead.
        toolbar.setVisibility(androidx.appcompat.widget.Toolbar.GONE);

        if (getSupportActionBar() != null)
            getSupportActionBar().show();
    }

    public static class MoversPagerAdapter extends FragmentStatePagerAdapter {

        public MoversPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each new fragment instance starts with movers null, so every page built here fetches
            // its screener again.
            return MoverListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    public static class MoverListFragment extends ListFragment {

        /**
         * Page index taken from the "num" argument; values 0 through 4 pick the screener in
         * loadMovers in the same order as tabTitles.
         */
        int position;
        /**
         * Created with the fragment on the main thread, so posts made from the loader thread run
         * updateRunnable there.
         */
        final Handler handler = new Handler();
        /**
         * Written by the loader thread and read on the main thread after the post; each row's
         * first element is used as the symbol.
         */
        List<String[]> movers;
        /**
         * Filled in movers order, so the array passed to QuoteDetails lines up with the list rows.
         */
        ArrayList<String> symbols = new ArrayList<>();
        TextView emptyView;
        private ListView listView;
        final Runnable updateRunnable = new Runnable() {
            public void run() {

                try {

                    // With no rows only the empty text is shown; the early return also skips the
                    // notifyDataSetChanged call at the end.
                    if (movers == null || movers.size() == 0) {
                        emptyView.setText("No data available at this time.");
                        return;
                    }

                    MarketMoversAdapter mAdapter = new MarketMoversAdapter(
                            getActivity(),
                            movers);
                    listView.setAdapter(mAdapter);

                    for (int i = 0; i < movers.size(); i++) {
                        String[] item = movers.get(i);
                        symbols.add(item[0]);
                    }

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                            // The clicked position indexes movers directly.
                            String[] newsItem = movers.get(index);
                            // A symbol with an exchange suffix is sent with market "UK", any other
                            // symbol with "US".
                            String market = QuoteUtils.hasExchangeSuffix(newsItem[0]) ? "UK" : "US";
                            Intent myIntent = new Intent(getActivity(), QuoteDetails.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("symbol", newsItem[0]);
                            bundle.putString("market", market);
                            bundle.putString("title", newsItem[0]);
                            bundle.putStringArray("titles", (String[]) symbols.toArray(new String[symbols.size()]));
                            myIntent.putExtras(bundle);
                            startActivity(myIntent);
                        }
                    });

                    AdManager.loadBannerAd(getActivity());

                } catch (Exception e) {
                    // A failure while binding is printed, and the pager adapter is still notified
                    // below.
                    e.printStackTrace();
                }
                pagerAdapter.notifyDataSetChanged();
            }
        };

        static MoverListFragment newInstance(int num) {
            MoverListFragment f = new MoverListFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the fragment falls back to page 0, the Actives screener.
            position = getArguments() != null ? getArguments().getInt("num") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
            View v = inflater.inflate(com.android.stock.R.layout.fragment_pager_list, container, false);
            emptyView = v.findViewById(android.R.id.empty);
            listView = v.findViewById(android.R.id.list);
            loadMovers();
            return v;
        }


        public void loadMovers() {
            // Resets the shared page count to the number of titles, the same value setupViewPager
            // sets.
            tabCount = tabTitles.length;

            Thread t = new Thread() {
                // Only fetches when no rows are held, so an instance that already has data just
                // reposts the update without another request.
                public void run() {
                    // Fetch Movers
                    if (movers == null || movers.size() == 0) {
                        movers = new ArrayList<>();
                        // The nested choice follows tabTitles order; any position outside 1 to 4,
                        // including 0, falls through to MOST_ACTIVES_ETFS.
                        String finVizTopMovers = position == 4 ? "BEST_HIST_PERFORMANCE_ETFS" : position == 3 ? "TOP_PERFORMING_ETFS" : position == 2 ? "DAY_LOSERS_ETFS" : position == 1 ? "DAY_GAINERS_ETFS" : "MOST_ACTIVES_ETFS";
                        movers = ScreenerMain.loadScreener(finVizTopMovers, null);
                    }

                    // Android views may only be touched on the main thread, so binding is handed
                    // to updateRunnable through the handler.
                    handler.post(updateRunnable);
                }
            };
            t.start();

        }


        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
        }


        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
        }


    }

}
