/*
 * Shows a tabbed pager with one web page per issuer name in tabNames; each page is an HTML table
 * of funds that the user can re-sort by a key. Each SectorsFragment starts a LoadTableTask, which
 * looks up its tab name in CategoryLoader.sectorFunds for symbols and per-symbol maps. It fetches
 * quotes through IndustryDataLoader when tableCache has no table for the tab, and renders the
 * table with ETFCategories.buildTable under the "Sector" label. The page calls SectorsBridge as
 * "quote" to open QuoteDetails or to sort. onCreate resets the static cache and theme and installs
 * the adapter the fragments depend on.
 */
package com.android.stock.etf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.AscendingByValueComparator;
import com.android.stock.DescendingByValueComparator;
import com.android.stock.AdManager;
import com.android.stock.IndustryDataLoader;
import com.android.stock.QuoteDetails;
import com.android.stock.R;
import com.android.stock.NamedValue;
import com.android.stock.QuoteUtils;
import com.android.stock.ThemeHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import etfdata.CategoryLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ETFSectors extends androidx.appcompat.app.AppCompatActivity {
    static SectorsAdapter adapter;
    /**
     * Static so each fragment's bridge can ask which page is visible; the bridge uses that page,
     * not its own fragment's position, to pick the tab.
     */
    static ViewPager viewPager;
    /**
     * 0 turns the web view background black in onPostExecute. It is read in onCreate with a
     * default of 1.
     */
    static int themeId = 0;
    /**
     * The array index of each name is its page position. The name is also the lookup key in
     * CategoryLoader.sectorFunds, tableCache and titlesByTab.
     */
    private static String[] tabNames = {"Vanguard", "iShares", "State Street", "Fidelity"};
    /**
     * Tab name to quote table, where each table maps a symbol to its row of field values. It is a
     * concurrent map because tasks for different pages can write to it from background threads at
     * the same time.
     */
    static Map<String, Map<String, HashMap<String, String>>> tableCache = new ConcurrentHashMap<>();
    static int pageIndex = 0;

    /**
     * @return the tabNames
     */
    static String[] getTabNames() {
        return tabNames;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);

        setContentView(R.layout.fragment_tabs_new);

        final String title = getIntent().getStringExtra("title");
        setTitle(title);

        pageIndex = 0;
        // Emptied on each creation, so a new visit fetches quotes again instead of showing tables
        // left from before.
        tableCache.clear();

        SharedPreferences sharedPref = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
        // Only a stored value of 0 selects the dark web view; a missing preference counts as 1.
        themeId = sharedPref.getInt("THEME_INT", 1);

        adapter = new SectorsAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The tab row scrolls sideways instead of squeezing the issuer names into the screen
        // width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout abl = findViewById(R.id.appbar);
        abl.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled below is treated as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SectorsAdapter extends FragmentStatePagerAdapter {
        public SectorsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows tabNames, four pages here.
            return getTabNames().length;
        }

        @Override
        public Fragment getItem(int position) {
            return SectorsFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // The modulo keeps the index valid; for example, position 4 with four tabs wraps to 0.
            // Labels are upper-cased, so "State Street" reads "STATE STREET".
            return getTabNames()[pos % getTabNames().length].toUpperCase();
        }

        /**
         * POSITION_NONE tells the pager to destroy and recreate every page whenever the adapter
         * reports a data change.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }
    }

    public static class SectorsFragment extends Fragment {
        int position;
        WebView webView;
        /**
         * Filled by the load task with the tab's symbols in list order. The bridge passes this
         * list to QuoteDetails so that screen has every symbol of the tab.
         */
        Map<String, String[]> titlesByTab = new HashMap<>();

        /**
         * Sort direction for the next call. It starts false, so the first sort on a page picks the
         * descending comparator; each call then flips it, separately for each page.
         */
        boolean ascending = false;

        /**
         * The tab index is stored in the arguments, which the fragment keeps when the pager
         * rebuilds it.
         */
        static SectorsFragment newInstance(int num) {
            SectorsFragment f = new SectorsFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // A fixed key is added before the superclass saves its state, so the bundle is never
            // empty.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment created without arguments shows tab 1, "iShares".
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.webview_nested, container, false);
            webView = view.findViewById(R.id.scrollableview);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // "Loading ..." shows until the task finishes. JavaScript is on from the start so the
            // table can call the bridge added in onPostExecute.
            webView.loadDataWithBaseURL(null, "Loading ...", "text/html", "utf-8", "about:blank");
            // Every view creation starts a new task; a page rebuilt by the pager reuses its tab's
            // cached table, if one exists, instead of fetching again.
            new LoadTableTask(view, position).execute(getActivity());

            AdManager.loadBannerAd(getActivity());

            return view;
        }

        /**
         * Collects the tab's data and HTML off the main thread, then loads the HTML into the page
         * on the main thread.
         */
        protected class LoadTableTask extends AsyncTask<Context, Integer, String> {
            View view;
            int position;

            LoadTableTask(View view, int position) {
                this.view = view;
                this.position = position;
            }

            @Override
            protected String doInBackground(Context... c) {
                List<String> titles = new ArrayList<>();
                HashMap<String, String> fundSymbols = new HashMap<>();
                Map<String, String> expenseMap = new HashMap<>();
                HashMap<String, String> aumMap = new HashMap<>();

                // The empty collections are filled for this tab: symbols into titles, and
                // per-symbol entries into fundSymbols, expenseMap and aumMap.
                CategoryLoader.load(CategoryLoader.sectorFunds, ETFSectors.getTabNames()[SectorsFragment.this.position], titles, fundSymbols, expenseMap, aumMap);

                titlesByTab.put(ETFSectors.getTabNames()[position], titles.toArray(new String[0]));
                // Example: titles [A, B] become "A,B" for the quote request.
                String symbolString = QuoteUtils.joinList(new ArrayList<String>(titles), ",");

                Map<String, HashMap<String, String>> table = tableCache.get(ETFSectors.getTabNames()[SectorsFragment.this.position]);

                // A tab is fetched only when its cache entry is missing or empty; once filled, the
                // table stays until onCreate clears the cache.
                if (null == table || 0 == table.size()) {
                    table = new HashMap<>();
                    IndustryDataLoader.loadQuotes(symbolString, null, table);
                    ETFSectors.tableCache.put(ETFSectors.getTabNames()[SectorsFragment.this.position], table);
                }

                // The table rows keep the order of titles, with "Sector" passed as the label.
                return ETFCategories.buildTable("Sector", titles, table, fundSymbols, expenseMap, aumMap);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    WebView webView = view.findViewById(R.id.scrollableview);
                    // Registered as "quote", the name the page's scripts use to reach
                    // clickOnAndroid and sort.
                    webView.addJavascriptInterface(new SectorsBridge(), "quote");

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setBuiltInZoomControls(true);
                    // Applied only for the dark theme value; otherwise the web view keeps its own
                    // background.
                    if (0 == themeId) {
                        webView.setBackgroundColor(Color.BLACK);
                    }
                    webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", "about:blank");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Only the methods marked with JavascriptInterface can be called from the page, and they
         * run on a WebView thread rather than the main thread.
         */
        final class SectorsBridge {
            @JavascriptInterface
            public void clickOnAndroid(final String symbol) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), QuoteDetails.class);
                        Bundle bundle = new Bundle();
                        // Sends the symbol list stored for the page that is visible now, so the
                        // quote screen gets every fund on that tab.
                        bundle.putStringArray("titles", titlesByTab.get(ETFSectors.getTabNames()[viewPager.getCurrentItem()]));
                        bundle.putString("symbol", symbol);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @JavascriptInterface
            public void sort(final String key) {
                // The visible page decides the tab, and the tab's symbols and maps are loaded
                // fresh from CategoryLoader in their original order.
                int index = viewPager.getCurrentItem();

                List<String> titles = new ArrayList<>();
                HashMap<String, String> fundSymbols = new HashMap<>();
                Map<String, String> expenseMap = new HashMap<>();
                HashMap<String, String> aumMap = new HashMap<>();

                CategoryLoader.load(CategoryLoader.sectorFunds, ETFSectors.getTabNames()[index], titles, fundSymbols, expenseMap, aumMap);

                int count = titles.size();
                NamedValue[] items = new NamedValue[count];

                // Values come from the table cached by the load task; sorting triggers no new
                // fetch.
                Map<String, HashMap<String, String>> resultTable = tableCache.get(ETFSectors.getTabNames()[index]);
                String value;

                for (int i = 0; i < titles.size(); i++) {
                    String symbol = titles.get(i);
                    HashMap<String, String> row = resultTable.get(symbol);
                    value = row != null ? row.get(key) : null;
                    // The "Expense" key always reads expenseMap instead of the quote row.
                    if (key.equalsIgnoreCase("Expense")) {
                        value = expenseMap.get(symbol);
                    }
                    // A missing value counts as 0 and "%" is removed, so "1.2%" parses as 1.2.
                    value = value == null ? "0" : value.replace("%", "");
                    items[i] = new NamedValue(symbol, QuoteUtils.parseDoubleOrZero(value));
                }

                // The direction comes from the flag before it flips, so repeated sorts alternate
                // between the descending and ascending comparators.
                final Comparator<NamedValue> comparator = ascending ? new AscendingByValueComparator() : new DescendingByValueComparator();
                ascending = !ascending;
                Arrays.sort(items, comparator);

                titles.clear();
                // Writing the sorted names back into titles is what makes buildTable emit its rows
                // in sorted order.
                for (int i = 0; i < count; i++) {
                    titles.add(items[i].getName());
                }

                final String result = ETFCategories.buildTable("Sector", titles, resultTable, fundSymbols, expenseMap, aumMap);

                // Loading must happen on the UI thread. The direction has already toggled above.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", "about:blank");
                    }
                });
            }
        }
    }
}
