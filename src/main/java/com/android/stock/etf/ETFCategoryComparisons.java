/*
 * Shows ETF lists for the eight fund categories in categories as scrollable tabs, each a WebView
 * holding a sortable table. It follows the same flow as ETFCategories: the adapter makes one
 * ComparisonFragment per category, whose background task loads symbols through CategoryLoader,
 * fills this class's own static cache through IndustryDataLoader, and renders with
 * ETFCategories.buildTable. Passing Issuer to buildTable makes the second column show each fund's
 * issuer. The JavaScript object quote lets header links re-sort the current tab and symbol links
 * open QuoteDetails.
 */
package com.android.stock.etf;

import android.content.Context;
import android.content.Intent;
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
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.QuoteDetails;
import com.android.stock.R;
import com.android.stock.ThemeHelper;
import com.android.stock.IndustryDataLoader;
import com.android.stock.NamedValue;
import com.android.stock.AscendingByValueComparator;
import com.android.stock.QuoteUtils;
import com.android.stock.DescendingByValueComparator;
import com.android.stock.AdManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import etfdata.CategoryLoader;

public class ETFCategoryComparisons extends AppCompatActivity {

    /**
     * Read by the bridge to find the visible tab; being static, it points to the pager of the
     * latest activity instance.
     */
    static ViewPager viewPager;
    static int theme = 0;
    static ComparisonPagerAdapter pagerAdapter;
    /**
     * Separate from ETFCategories.cache. It is keyed by category name, then symbol, then quote
     * field, and cleared in onCreate so a new visit refetches.
     */
    static Map<String, Map<String, HashMap<String, String>>> cache = java.util.Collections.synchronizedMap(new HashMap<String, Map<String, HashMap<String, String>>>());
    static int loadCounter = 0;
    /**
     * Array order gives tab order; each name is also the CategoryLoader selector and the cache
     * key.
     */
    private static String[] categories = new String[] { "Total Market", "S&P 500", "Growth", "Dividend", "Value", "Small-Cap", "Mid-Cap", "Non-US" };
    static String[] getCategories() { return categories; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        setTitle(getIntent().getStringExtra("title"));
        loadCounter = 0;
        ETFCategoryComparisons.cache.clear();
        theme = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getInt("THEME_INT", 1);
        pagerAdapter = new ComparisonPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Scrollable mode lets the eight tabs run past the screen width and be swiped.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        com.google.android.material.appbar.AppBarLayout appbar = findViewById(R.id.appbar);
        appbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static class ComparisonPagerAdapter extends FragmentStatePagerAdapter {
        public ComparisonPagerAdapter(FragmentManager fm) { super(fm); }
        @Override public CharSequence getPageTitle(int position) {
            return getCategories()[position % getCategories().length].toUpperCase();
        }
        @Override public int getCount() { return getCategories().length; }
        @Override public Fragment getItem(int position) { return ComparisonFragment.newInstance(position); }
        // POSITION_NONE: pages are always recreated
        @Override public int getItemPosition(Object object) { return -2; }
    }

    /**
     * One tab's page; it shows a placeholder until ComparisonLoadTask delivers the table, and it
     * keeps the symbol lists and sort direction used by its bridge.
     */
    public static class ComparisonFragment extends Fragment {
        int position;
        WebView webView;
        Map<String, String[]> symbolsByCategory = new HashMap<String, String[]>();
        /**
         * The first sort is descending; each click flips the direction for the next one.
         */
        boolean ascending = false;

        static ComparisonFragment newInstance(int num) {
            ComparisonFragment f = new ComparisonFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }

        @Override public void onSaveInstanceState(Bundle outState) {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to index 1, the S&P 500 tab, when no arguments were set.
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        /**
         * The placeholder shows until onPostExecute swaps in the table; the task skips its quote
         * fetch when the cache already holds quotes for this category.
         */
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(com.android.stock.R.layout.webview_nested, container, false);
            webView = v.findViewById(com.android.stock.R.id.scrollableview);
            webView.getSettings().setJavaScriptEnabled(true);
            String html = "Loading ...";
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
            new ComparisonLoadTask(v, position).execute(getActivity());
            AdManager.loadBannerAd(getActivity());
            return v;
        }

        protected class ComparisonLoadTask extends AsyncTask<Context, Integer, String> {
            View view;
            int position;

            ComparisonLoadTask(View value, int value1) { view = value; position = value1; }

            /**
             * Loads the symbol list and per-symbol maps, fetches and caches quotes for the
             * category when its entry is missing or empty, and returns the finished HTML.
             */
            @Override protected String doInBackground(Context... context) {
                List<String> symbols = new ArrayList<String>();
                HashMap<String, String> categoryMap = new HashMap<String, String>();
                HashMap<String, String> expenseMap = new HashMap<String, String>();
                HashMap<String, String> issuerMap = new HashMap<String, String>();
                CategoryLoader.load(CategoryLoader.source, getCategories()[ComparisonFragment.this.position], symbols, categoryMap, expenseMap, issuerMap);
                symbolsByCategory.put(getCategories()[position], (String[])(symbols.toArray(new String[0])));
                String cleaned = QuoteUtils.joinList(new ArrayList<String>(symbols), ",");
                Map<String, HashMap<String,String>> map = cache.get(getCategories()[ComparisonFragment.this.position]);
                if (map == null || map.size() == 0) {
                    map = new HashMap<String, HashMap<String,String>>();
                    IndustryDataLoader.loadQuotes(cleaned, null, map);
                    cache.put(getCategories()[ComparisonFragment.this.position], map);
                }
                // Passing Issuer as the header label fills the second column from issuerMap.
                return ETFCategories.buildTable("Issuer", symbols, map, categoryMap, expenseMap, issuerMap);
            }

            @Override protected void onPostExecute(String results) {
                try {
                    WebView webView = view.findViewById(com.android.stock.R.id.scrollableview);
                    // Registered before the page load so that window.quote exists when the table's
                    // links are clicked.
                    webView.addJavascriptInterface(new ComparisonJsBridge(), "quote");
                    webView.getSettings().setBuiltInZoomControls(true);
                    if (theme == 0) webView.setBackgroundColor(Color.BLACK);
                    webView.loadDataWithBaseURL(null, results, "text/html", "utf-8", "about:blank");
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        final class ComparisonJsBridge {
            @JavascriptInterface public void clickOnAndroid(String value) {
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        Intent intent = new Intent(getActivity(), QuoteDetails.class);
                        Bundle b = new Bundle();
                        // The titles list comes from the tab currently shown in the pager.
                        b.putStringArray("titles", symbolsByCategory.get(getCategories()[ETFCategoryComparisons.viewPager.getCurrentItem()]));
                        b.putString("symbol", value);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
            }
            /**
             * Runs on WebView's bridge thread. It reloads the category lists, reads quote field k
             * from the cache for each symbol, or the expense string when k is Expense, strips
             * percent signs, parses, sorts, and posts the redrawn table to the WebView's UI
             * thread.
             */
            @JavascriptInterface public void sort(String k) {
                int position = ETFCategoryComparisons.viewPager.getCurrentItem();
                List<String> symbols = new ArrayList<String>();
                HashMap<String, String> categoryMap = new HashMap<String, String>();
                HashMap<String, String> expenseMap = new HashMap<String, String>();
                HashMap<String, String> issuerMap = new HashMap<String, String>();
                CategoryLoader.load(CategoryLoader.source, getCategories()[position], symbols, categoryMap, expenseMap, issuerMap);
                NamedValue[] values = new NamedValue[symbols.size()];
                Map<String, HashMap<String,String>> map = cache.get(getCategories()[position]);
                for (int i=0; i<symbols.size(); i++) {
                    HashMap<String,String> quote = map.get(symbols.get(i));
                    String value = quote == null ? null : quote.get(k);
                    if (k.equalsIgnoreCase("Expense")) value = expenseMap.get(symbols.get(i));
                    String cleaned = value == null ? "" : value.replace("%", "");
                    values[i] = new NamedValue(symbols.get(i), QuoteUtils.parseDoubleOrZero(cleaned));
                }
                // Sorts with the current direction and then flips it; since ascending starts
                // false, the first click sorts descending.
                java.util.Arrays.sort(values, ascending ? new AscendingByValueComparator() : new DescendingByValueComparator());
                ascending = ascending ? false : true;
                symbols.clear();
                for (int i=0; i<values.length; i++) symbols.add(values[i].getName());
                final String results = ETFCategories.buildTable("Issuer", symbols, map, categoryMap, expenseMap, issuerMap);
                // WebView calls must run on its UI thread, so the reload is posted there.
                webView.post(new Runnable() {
                    @Override public void run() {
                        webView.loadDataWithBaseURL(null, results, "text/html", "utf-8", "about:blank");
                    }
                });
            }
        }
    }
}
