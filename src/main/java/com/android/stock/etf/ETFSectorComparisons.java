/*
 * Shows a tabbed pager with one web page per sector name in tabNames; each page is an HTML table
 * of that sector's funds, with quote data the user can re-sort. Each ComparisonsFragment starts a
 * LoadTableTask, which takes the tab's symbols and per-symbol maps from CategoryLoader. It fetches
 * quotes through IndustryDataLoader unless tableCache already holds that tab, and renders the
 * table with ETFCategories.buildTable. The page calls ComparisonsBridge under the name "quote" to
 * open a quote screen or to sort by a key. The static adapter, viewPager, themeId and tableCache
 * are shared by every fragment and are set up in onCreate.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ETFSectorComparisons extends androidx.appcompat.app.AppCompatActivity {
    static ComparisonsAdapter adapter;
    /**
     * Static so each fragment's bridge can read the visible page; sort and clickOnAndroid use
     * getCurrentItem, not the fragment's own position, to choose the tab.
     */
    static ViewPager viewPager;
    /**
     * A value of 0 gives the web view a black background in onPostExecute; onCreate reads it from
     * preferences with a default of 1.
     */
    static int themeId = 0;
    /**
     * The index of each name is its page position. The name itself is the key into
     * CategoryLoader.sectorFunds, tableCache and titlesByTab.
     */
    private static String[] tabNames = {"Discretionary", "Staples", "Energy", "Financials", "Health Care", "Industrials", "Materials", "REIT", "Technology", "Utilities",};
    /**
     * Maps a tab name to its quote table, which maps each symbol to a row of field values. It is
     * synchronized because the load tasks write to it from background threads.
     */
    static Map<String, Map<String, HashMap<String, String>>> tableCache = Collections.synchronizedMap(new HashMap<String, Map<String, HashMap<String, String>>>());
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

        // Cleared on every creation, so reopening the screen fetches new quotes rather than
        // reusing tables from an earlier visit.
        tableCache.clear();

        SharedPreferences sharedPref = getSharedPreferences("MY_PORTFOLIO_TITLES", MODE_PRIVATE);
        // Because the default is 1, the black background appears only when a 0 has been stored.
        themeId = sharedPref.getInt("THEME_INT", 1);

        adapter = new ComparisonsAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Scrollable mode lets the ten sector tabs scroll sideways instead of being squeezed into
        // the screen width.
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
        // The up arrow enabled in onCreate is handled like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ComparisonsAdapter extends FragmentStatePagerAdapter {
        public ComparisonsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per tab name, so adding a name to tabNames adds a page with no change here.
            return getTabNames().length;
        }

        @Override
        public Fragment getItem(int position) {
            return ComparisonsFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // The modulo keeps the index in range; for example, position 10 with ten tabs maps
            // back to 0. Labels are upper-cased, so "Health Care" shows as "HEALTH CARE".
            return getTabNames()[pos % getTabNames().length].toUpperCase();
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
         * reports a data change, so no page keeps an old table.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE
            return -2;
        }
    }

    public static class ComparisonsFragment extends Fragment {
        int position;
        WebView webView;
        /**
         * The load task fills this with the tab's symbols in list order. clickOnAndroid reads it
         * to hand the whole symbol list to the quote screen.
         */
        Map<String, String[]> titlesByTab = new HashMap<>();

        /**
         * Direction for the next sort. It starts false, so the first sort uses the descending
         * comparator, and each sort flips it; every page keeps its own flag.
         */
        boolean ascending = false;

        /**
         * The tab index goes into the arguments bundle, which the fragment keeps when the pager
         * recreates it.
         */
        static ComparisonsFragment newInstance(int num) {
            ComparisonsFragment f = new ComparisonsFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Adds a fixed entry before the superclass writes its own state, so the saved bundle
            // always holds at least this key.
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page falls back to tab index 1, "Staples".
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.webview_nested, container, false);
            webView = view.findViewById(R.id.scrollableview);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // A placeholder stays until the task delivers the table. JavaScript is enabled first
            // so the table's scripts can reach the bridge that onPostExecute registers.
            webView.loadDataWithBaseURL(null, "Loading ...", "text/html", "utf-8", "about:blank");
            // Each new view starts a fresh task, so a page the pager recreates loads again, but it
            // reuses the cached quote table if its tab already has one.
            new LoadTableTask(view, position).execute(getActivity());

            AdManager.loadBannerAd(getActivity());

            return view;
        }

        /**
         * Builds one tab's HTML table in doInBackground, then shows it in onPostExecute on the
         * main thread.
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

                // The four empty collections are filled for this tab: the symbols go into titles,
                // and the per-symbol data into fundSymbols, expenseMap and aumMap.
                CategoryLoader.load(CategoryLoader.sectorFunds, ETFSectorComparisons.getTabNames()[ComparisonsFragment.this.position], titles, fundSymbols, expenseMap, aumMap);

                titlesByTab.put(ETFSectorComparisons.getTabNames()[position], titles.toArray(new String[0]));
                // Example: titles [A, B, C] give "A,B,C", the symbol list passed to the quote
                // loader.
                String symbolString = QuoteUtils.joinList(new ArrayList<String>(titles), ",");

                Map<String, HashMap<String, String>> table = tableCache.get(ETFSectorComparisons.getTabNames()[ComparisonsFragment.this.position]);

                // A missing or empty table triggers a fetch and is then cached under the tab name.
                // A filled table from an earlier creation of this page is reused without a new
                // fetch.
                if (null == table || 0 == table.size()) {
                    table = new HashMap<>();
                    IndustryDataLoader.loadQuotes(symbolString, null, table);
                    ETFSectorComparisons.tableCache.put(ETFSectorComparisons.getTabNames()[ComparisonsFragment.this.position], table);
                }

                // Rows follow the order of titles, with "Issuer" passed as the table's label.
                return ETFCategories.buildTable("Issuer", titles, table, fundSymbols, expenseMap, aumMap);
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    WebView webView = view.findViewById(R.id.scrollableview);
                    // The bridge is registered as "quote", the name the generated HTML must use to
                    // call clickOnAndroid and sort.
                    webView.addJavascriptInterface(new ComparisonsBridge(), "quote");

                    WebSettings webSettings = webView.getSettings();
                    webSettings.setBuiltInZoomControls(true);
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
         * The page can call only the methods marked with JavascriptInterface, and those calls
         * arrive on a WebView thread, not the main thread.
         */
        final class ComparisonsBridge {
            @JavascriptInterface
            public void clickOnAndroid(final String symbol) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), QuoteDetails.class);
                        Bundle bundle = new Bundle();
                        // The symbol list sent along is the one stored for the page now showing in
                        // the pager.
                        bundle.putStringArray("titles", titlesByTab.get(ETFSectorComparisons.getTabNames()[viewPager.getCurrentItem()]));
                        bundle.putString("symbol", symbol);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

            @JavascriptInterface
            public void sort(final String key) {
                // The tab is taken from the pager's visible page. Its symbols and per-symbol maps
                // are loaded again from CategoryLoader rather than kept from the load task.
                int index = viewPager.getCurrentItem();

                List<String> titles = new ArrayList<>();
                HashMap<String, String> fundSymbols = new HashMap<>();
                Map<String, String> expenseMap = new HashMap<>();
                HashMap<String, String> aumMap = new HashMap<>();

                CategoryLoader.load(CategoryLoader.sectorFunds, ETFSectorComparisons.getTabNames()[index], titles, fundSymbols, expenseMap, aumMap);

                int count = titles.size();
                NamedValue[] items = new NamedValue[count];

                // Sorting reuses the quote table the load task cached for this tab and fetches
                // nothing new.
                Map<String, HashMap<String, String>> resultTable = tableCache.get(ETFSectorComparisons.getTabNames()[index]);
                String value;

                for (int i = 0; i < titles.size(); i++) {
                    String symbol = titles.get(i);
                    HashMap<String, String> row = resultTable.get(symbol);
                    value = row != null ? row.get(key) : null;
                    // For the "Expense" key the value always comes from expenseMap, whatever the
                    // quote row holds.
                    if (key.equalsIgnoreCase("Expense")) {
                        value = expenseMap.get(symbol);
                    }
                    // A missing value sorts as 0, and a percent sign is stripped before parsing,
                    // so "0.35%" becomes 0.35.
                    value = value == null ? "0" : value.replace("%", "");
                    items[i] = new NamedValue(symbol, QuoteUtils.parseDoubleOrZero(value));
                }

                // The comparator is chosen from the current flag, and the flag is flipped at once,
                // so two taps on the same key alternate direction.
                final Comparator<NamedValue> comparator = ascending ? new AscendingByValueComparator() : new DescendingByValueComparator();
                ascending = !ascending;
                Arrays.sort(items, comparator);

                titles.clear();
                // titles is rebuilt in sorted order so that buildTable emits its rows in that
                // order.
                for (int i = 0; i < count; i++) {
                    titles.add(items[i].getName());
                }

                final String result = ETFCategories.buildTable("Issuer", titles, resultTable, fundSymbols, expenseMap, aumMap);

                // The reload is posted to the UI thread. The direction has already flipped
                // above.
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
