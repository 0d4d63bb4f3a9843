/*
 * Shows stock market sectors in a tabbed pager: the first tab lists all sectors, and each further
 * tab shows the details of one sector, fetched from Yahoo Finance endpoints through
 * YahooQuoteFetcher. Each page fragment starts an AsyncTask that takes rows from a static cache
 * keyed by sector name, or fetches and stores them on a miss, then binds them to a RecyclerView.
 * Tapping a column header re-sorts the cached rows through sortRows and rebinds them, flipping a
 * shared direction flag. Tapping a row switches tabs on the first tab and opens MarketIndustries
 * on the others. The pager, cache, theme and sort flag are static and shared by all fragments, and
 * onCreate resets the cache.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MarketSectors extends AppCompatActivity {

    /**
     * Read from preferences in onCreate, defaulting to 1; onBindViewHolder picks the light row
     * colors for 1 and the dark ones for any other value.
     */
    public static int theme = 0;

    /**
     * Two alternating row backgrounds; each bind rewrites them from theme, so these starting
     * values hold only until the first row is drawn.
     */
    private static int[] colors = new int[]{
            Color.BLACK,
            0xFF222222
    };

    /**
     * Index 0 is the all-sectors overview; every name also serves as a cache key and, lowercased
     * with spaces turned into hyphens, as a URL path segment.
     */
    private static String[] sectorNames = new String[]{
            "All Sectors",
            "Technology",
            "Financial Services",
            "Healthcare",
            "Consumer Cyclical",
            "Industrials",
            "Communication Services",
            "Consumer Defensive",
            "Energy",
            "Basic Materials",
            "Real Estate",
            "Utilities"
    };

    static int[] getColors() {
        return colors;
    }

    static void setColors(int[] data) {
        colors = data;
    }

    static String[] getSectorNames() {
        return sectorNames;
    }

    static int tabCount = 10;
    static ViewPager viewPager;
    static SectorPagerAdapter pagerAdapter;

    /**
     * Maps a sector name to the row list for that tab. It is created anew in onCreate, so each
     * launch of the screen fetches again, and it is shared by every fragment and header sort.
     */
    static HashMap<String, List<HashMap<String, String>>> sectorCache;

    /**
     * A single flag for every header on every tab: each tap sorts with the current value and then
     * flips it, so consecutive taps alternate direction even across different columns.
     */
    static boolean sortDescending = false;

    @Override
    public void onConfigurationChanged(Configuration config) {

        // Passes the new orientation so AdManager can show or hide the ad layout; this runs only
        // for changes the activity handles itself instead of being recreated.
        AdManager.setAdLayoutVisible(this, config.orientation);

        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        setTitle("Sectors");
        // Set before the adapter is attached so getCount returns one page per sector name.
        tabCount = getSectorNames().length;
        pagerAdapter = new SectorPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode lets the twelve tab labels keep their width and scroll instead of being
        // squeezed into the screen.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        theme = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getInt("THEME_INT", 1);

        // A fresh map here drops rows cached by an earlier instance; it must exist before any
        // fragment's SectorLoadTask reaches doInBackground.
        sectorCache = new HashMap<String, List<HashMap<String, String>>>();

        AdManager.loadBannerAd(this);
    }

    public static class SectorPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public SectorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Wraps by modulo, e.g. position 13 with 12 names gives index 1.
            return getSectorNames()[position % getSectorNames().length];
        }

        @Override
        public Fragment getItem(int position) {
            return SectorFragment.newInstance(position);
        }
    }

    public static class SectorFragment extends Fragment {

        int position;

        RecyclerView recyclerView;

        /**
         * The page index travels in the arguments under "num" so a recreated fragment recovers it
         * in onCreate.
         */
        static SectorFragment newInstance(int position) {
            SectorFragment f = new SectorFragment();

            Bundle args = new Bundle();
            args.putInt("num", position);
            f.setArguments(args);

            return f;
        }

        /**
         * Always sets the text first; with null it stops there and leaves whatever color the
         * recycled view had. Otherwise a value whose trimmed form starts with '-', e.g. " -1.25%",
         * gets StockQuote.alertColor, and anything else, including "0.00%", gets accentColor.
         */
        private void applyChangeColor(TextView textView, String text) {
            textView.setText(text);
            if (text == null) {
                return;
            }
            if (text.trim().startsWith("-")) {
                textView.setTextColor(StockQuote.alertColor);
            } else {
                textView.setTextColor(StockQuote.accentColor);
            }
        }

        public class SectorAdapter extends RecyclerView.Adapter<SectorViewHolder> {
            /**
             * Keeps the list object it is given; header sorts build a new list and a new adapter
             * instead of changing this one.
             */
            private List<HashMap<String, String>> rows;
            public SectorAdapter(List<HashMap<String, String>> data) {
                rows = data;
            }

            @Override
            public SectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                SectorViewHolder nvh = new SectorViewHolder(LayoutInflater.from(parent.getContext()), parent);
                return nvh;
            }

            @Override public int getItemCount() {
                return rows == null ? 0 : rows.size();
            }

            @Override
            public void onBindViewHolder(SectorViewHolder holder, final int position) {

                if (rows == null) {
                    return;
                }

                final Map<String, String> row = rows.get(position);

                TextView nameText = holder.nameText;
                // A null entry shows a placeholder name with empty value fields.
                if (row == null) {
                    nameText.setText("loading...");
                    applyChangeColor(holder.weightText, null);
                    applyChangeColor(holder.changeText, null);
                    applyChangeColor(holder.ytdText, null);

                } else {
                    nameText.setText(row.get("name"));
                    // Weight is set directly, so unlike the two change columns its text color is
                    // not changed.
                    holder.weightText.setText(row.get("marketWeight"));
                    applyChangeColor(holder.changeText, row.get("regMarketChangePercent"));
                    applyChangeColor(holder.ytdText, row.get("ytdReturn"));
                }

                // Rewrites the shared static palette on every bind; the background then alternates
                // by position modulo 2, with row 0 taking the first color and row 1 the second.
                if (theme == 1) {
                    setColors(new int[] {Color.WHITE, 0x1848ADFF});
                } else {
                    setColors(new int[] {Color.BLACK, 0xFF222222});
                }

                holder.topLayout.setBackgroundColor(getColors()[position % getColors().length]);

                holder.topLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // On the first tab, a tap uses the row's adapter position, captured at
                        // bind time, as a tab index and switches the pager to it.
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(position);
                        } else {
                            // On the other tabs, a row named "All Industries" in any letter case
                            // opens nothing; other rows open MarketIndustries with the row's "key"
                            // and "name".
                            if ("All Industries".equalsIgnoreCase(row.get("name"))) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), MarketIndustries.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("key", row.get("key"));
                            bundle.putString("title", row.get("name"));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
            }

        }

        /**
         * Looks up the container and the four text views of row_four_text once per inflated row,
         * so binding avoids repeated findViewById calls.
         */
        public static class SectorViewHolder extends RecyclerView.ViewHolder {
            LinearLayout topLayout;
            TextView nameText;
            TextView weightText;
            TextView changeText;
            TextView ytdText;
            public SectorViewHolder(LayoutInflater inflater, ViewGroup container) {
                super(inflater.inflate(R.layout.row_four_text, container, false));

                topLayout = (LinearLayout) itemView.findViewById(R.id.topLayout);
                nameText = (TextView) itemView.findViewById(R.id.text1);
                weightText = (TextView) itemView.findViewById(R.id.text2);
                changeText = (TextView) itemView.findViewById(R.id.text3);
                ytdText = (TextView) itemView.findViewById(R.id.text4);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Page index from the arguments.
            position = getArguments() != null ? getArguments().getInt("num") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.market_sector_fragment_pager,
                    container, false);

            recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);

            SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);

            // Local value read from preferences with a default of 1, shadowing the static theme; 1
            // gives a white list background, anything else black.
            int theme = prefs.getInt("THEME_INT", 1);

            if (theme == 1) {
                recyclerView.setBackgroundColor(Color.WHITE);
            } else {
                recyclerView.setBackgroundColor(Color.BLACK);
            }

            TextView nameHeader = (TextView) view.findViewById(R.id.text1);
            TextView weightHeader = (TextView) view.findViewById(R.id.text2);
            TextView changeHeader = (TextView) view.findViewById(R.id.text3);
            TextView ytdHeader = (TextView) view.findViewById(R.id.text4);

            nameHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Sorts the cached rows of the tab the pager is showing. If the load has not
                    // cached them yet, sortRows receives null and returns it, and the new adapter
                    // shows no rows.
                    List<HashMap<String, String>> rows = sectorCache.get(getSectorNames()[viewPager.getCurrentItem()]);
                    // Sorting by the title field itself orders the names as strings.
                    rows = sortRows(rows, "name", "name", sortDescending);
                    adapter = new SectorAdapter(rows);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    // Flipped only after sorting, so the first tap of the session sorts with
                    // false.
                    sortDescending = !sortDescending;
                }
            });

            weightHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<HashMap<String, String>> rows = sectorCache.get(getSectorNames()[viewPager.getCurrentItem()]);
                    // Columns other than the name are sorted by their value parsed through
                    // QuoteUtils.parseDoubleOrZero, with names used to find the rows again.
                    rows = sortRows(rows, "marketWeight", "name", sortDescending);
                    adapter = new SectorAdapter(rows);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    sortDescending = !sortDescending;
                }
            });

            changeHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<HashMap<String, String>> rows = sectorCache.get(getSectorNames()[viewPager.getCurrentItem()]);
                    rows = sortRows(rows, "regMarketChangePercent", "name", sortDescending);
                    adapter = new SectorAdapter(rows);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    sortDescending = !sortDescending;
                }
            });

            ytdHeader.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    List<HashMap<String, String>> rows = sectorCache.get(getSectorNames()[viewPager.getCurrentItem()]);
                    rows = sortRows(rows, "ytdReturn", "name", sortDescending);
                    adapter = new SectorAdapter(rows);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                    sortDescending = !sortDescending;
                }
            });

            // Each view creation starts a load for this page, but the task checks the cache first,
            // so a rebuilt page reuses rows already fetched by this activity.
            new SectorLoadTask(position).execute(getActivity());

            return view;
        }

        /**
         * Replaced on every load and every header sort.
         */
        SectorAdapter adapter;

        /**
         * Gets this page's rows in doInBackground, from the cache or the network, then binds them
         * in onPostExecute on the main thread.
         */
        protected class SectorLoadTask extends AsyncTask<Context, Integer, String> {
            /**
             * Filled by the fetcher on a cache miss, or replaced by the cached list on a hit.
             */
            List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

            int position;

            SectorLoadTask(int position) {
                this.position = position;
            }

            protected String doInBackground(Context... contexts) {
                // A miss means no entry for this sector name. A list stored earlier is not null
                // even if it is empty, so it counts as a hit and is not fetched again.
                if (sectorCache.get(getSectorNames()[position]) == null || sectorCache.size() == 0) {
                    if (position > 0) {
                        // E.g. position 2, "Financial Services", gives the path segment
                        // "financial-services"; Locale.ROOT keeps the lowercasing the same
                        // whatever the device language.
                        String url = "https://query1.finance.yahoo.com/v1/finance/sectors/" + getSectorNames()[position].toLowerCase(Locale.ROOT).replaceAll(" ", "-") + "?formatted=true&withReturns=true&lang=en-US&region=US";
                        YahooQuoteFetcher.loadSectorDetails(url, rows, null);
                    } else {
                        // Tab 0 uses the sector list endpoint with loadSectors instead of one
                        // sector's details.
                        String url = "https://query1.finance.yahoo.com/v1/finance/sectors?formatted=true&withReturns=true&lang=en-US&region=US";
                        YahooQuoteFetcher.loadSectors(url, rows, null);
                    }
                    // Stored even if the fetch added no rows.
                    sectorCache.put(getSectorNames()[position], rows);
                }
                else {
                    rows = sectorCache.get(getSectorNames()[position]);
                }
                // The result string is not used; onPostExecute reads the rows field instead.
                return "";
            }

            protected void onPostExecute(String result) {
                try {
                    super.onPostExecute(result);

                    adapter = new SectorAdapter(rows);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Sorting by the title field orders the keys directly; any other field sorts by its numeric value.
    public static List<HashMap<String, String>> sortRows(List<HashMap<String, String>> rows, String key, String titleField, boolean desc) {

        // Null or empty input is returned as it is, the same object, possibly null.
        if (rows == null || rows.size() == 0) {
            return rows;
        }

        List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
        // Rows are found again by their title value, so titles need to be unique: if two rows
        // share one, rowMap keeps the later row and both sorted slots show it.
        Map<String, HashMap<String, String>> rowMap = new HashMap<String, HashMap<String, String>>();

        List<String> keys = new ArrayList<String>();
        NamedValue[] sortKeys = new NamedValue[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            // Each row becomes a NamedValue holding its title and the key's value parsed through
            // QuoteUtils.parseDoubleOrZero.
            NamedValue sortKey = new NamedValue(rows.get(i).get(titleField), QuoteUtils.parseDoubleOrZero(rows.get(i).get(key)));
            sortKeys[i] = sortKey;
            rowMap.put(sortKey.getName(), rows.get(i));
            keys.add(sortKey.getName());
        }
        // Title sort: the names ["Tech", "Energy"] give ["Energy", "Tech"] when desc is false and
        // the reverse when it is true.
        if (titleField.equals(key)) {
            if (desc) {
                Collections.sort(keys, Collections.reverseOrder());
            } else {
                Collections.sort(keys);
            }

            for (int index = 0; index < keys.size(); index++) {
                results.add(rowMap.get(keys.get(index)));
            }
        } else {
            // Value sort: desc picks AscendingByValueComparator and false picks
            // DescendingByValueComparator; the NamedValue array is sorted and each name is mapped
            // back to its row through rowMap.
            Arrays.sort(sortKeys, desc ? new AscendingByValueComparator() : new DescendingByValueComparator());
            for (int index = 0; index < sortKeys.length; index++) {
                results.add(rowMap.get(sortKeys[index].getName()));
            }
        }
        return results;
    }
}
