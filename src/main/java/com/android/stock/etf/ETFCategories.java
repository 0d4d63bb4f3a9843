/*
 * Shows ETF lists for the four names in categories as swipeable tabs, each tab a WebView holding
 * an HTML table of quotes and returns. The activity sets up a ViewPager whose adapter makes one
 * CategoryFragment per category. Each fragment starts a background task that loads the category's
 * symbols through CategoryLoader, fetches quotes through IndustryDataLoader into the shared static
 * cache, and renders them with buildTable. Links in the table call back into Java through the
 * JavaScript object named quote: header links re-sort the current tab and symbol links open
 * QuoteDetails. buildTable is public and static, and ETFCategoryComparisons also uses it.
 */
package com.android.stock.etf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.android.stock.StockQuote;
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

public class ETFCategories extends AppCompatActivity {

    /**
     * Static so the JavaScript bridge can find the visible tab through getCurrentItem; it is
     * reassigned on every onCreate.
     */
    static ViewPager viewPager;
    /**
     * Theme preference read in onCreate with a default of 1; a value of 0 makes each loaded
     * WebView's background black.
     */
    static int theme = 0;
    static CategoryPagerAdapter pagerAdapter;
    /**
     * Quotes per tab, keyed by category name, then by symbol, then by quote field name. The
     * background load task writes it and the bridge's sort reads it on another thread, so it is
     * wrapped as a synchronized map. It is cleared in onCreate, so each new activity instance
     * fetches fresh quotes.
     */
    static Map<String, Map<String, HashMap<String, String>>> cache = java.util.Collections.synchronizedMap(new HashMap<String, Map<String, HashMap<String, String>>>());
    static int loadCounter = 0;
    /**
     * Tab order and labels; each name is also the selector handed to CategoryLoader.load and the
     * key in cache.
     */
    private static String[] categories = new String[] { "Vanguard", "iShares", "State Street", "Schwab" };
    static String[] getCategories() { return categories; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        setTitle(getIntent().getStringExtra("title"));
        loadCounter = 0;
        // Cleared before the adapter is created, so the fragments it builds fetch quotes anew
        // instead of reusing the previous visit's entries.
        ETFCategories.cache.clear();
        theme = getSharedPreferences("MY_PORTFOLIO_TITLES", 0).getInt("THEME_INT", 1);
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Fixed mode lays all four tabs across the bar at once instead of letting them scroll.
        tabs.setTabMode(TabLayout.MODE_FIXED);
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
        // The toolbar's up arrow behaves like the back button and ends this screen.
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

    public static class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        public CategoryPagerAdapter(FragmentManager fm) { super(fm); }
        @Override public CharSequence getPageTitle(int position) {
            // Labels are upper-cased category names, e.g. position 2 gives STATE STREET; the
            // modulo keeps an out-of-range index inside the array.
            return getCategories()[position % getCategories().length].toUpperCase();
        }
        @Override public int getCount() { return getCategories().length; }
        /**
         * Each page receives only its index; the fragment turns it into a category name through
         * getCategories.
         */
        @Override public Fragment getItem(int position) { return CategoryFragment.newInstance(position); }
        // POSITION_NONE: pages are always recreated
        @Override public int getItemPosition(Object object) { return -2; }
    }

    /**
     * One tab's page. Its WebView first shows a placeholder and then the table built by
     * CategoryLoadTask; symbolsByCategory and ascending last for the fragment's lifetime and serve
     * the bridge's clicks and sorts.
     */
    public static class CategoryFragment extends Fragment {
        int position;
        WebView webView;
        /**
         * Symbols in the loader's order, keyed by category name; handed to QuoteDetails as the
         * titles list when a symbol is tapped.
         */
        Map<String, String[]> symbolsByCategory = new HashMap<String, String[]>();
        /**
         * Direction for the next header-click sort. It starts false, so the first sort is
         * descending, and every later click flips it, whichever column is clicked.
         */
        boolean ascending = false;

        /**
         * The index travels in the arguments bundle under num, which the framework keeps when it
         * recreates the fragment.
         */
        static CategoryFragment newInstance(int num) {
            CategoryFragment f = new CategoryFragment();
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
            // Falls back to 1 when getArguments() is null.
            position = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        /**
         * JavaScript is enabled here because the table's links call window.quote. The placeholder
         * text stays until onPostExecute loads the table. A new task runs on every view creation,
         * so returning to a tab re-reads the category lists, while a filled cache entry spares a
         * second quote fetch.
         */
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(com.android.stock.R.layout.webview_nested, container, false);
            webView = v.findViewById(com.android.stock.R.id.scrollableview);
            webView.getSettings().setJavaScriptEnabled(true);
            String html = "Loading ...";
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
            new CategoryLoadTask(v, position).execute(getActivity());
            AdManager.loadBannerAd(getActivity());
            return v;
        }

        /**
         * Loads one tab's data off the UI thread; doInBackground returns the finished HTML, which
         * onPostExecute loads into the WebView on the UI thread.
         */
        protected class CategoryLoadTask extends AsyncTask<Context, Integer, String> {
            View view;
            int position;

            CategoryLoadTask(View value, int value1) { view = value; position = value1; }

            @Override protected String doInBackground(Context... context) {
                List<String> symbols = new ArrayList<String>();
                HashMap<String, String> categoryMap = new HashMap<String, String>();
                HashMap<String, String> expenseMap = new HashMap<String, String>();
                HashMap<String, String> issuerMap = new HashMap<String, String>();
                // Fills the four collections created above: the symbol list plus per-symbol
                // category, expense and issuer strings.
                CategoryLoader.load(CategoryLoader.source, getCategories()[CategoryFragment.this.position], symbols, categoryMap, expenseMap, issuerMap);
                symbolsByCategory.put(getCategories()[position], (String[])(symbols.toArray(new String[0])));
                // Comma-joined symbol list, e.g. three symbols A, B and C become A,B,C, which is
                // the request loadQuotes fills map from.
                String cleaned = QuoteUtils.joinList(new ArrayList<String>(symbols), ",");
                Map<String, HashMap<String,String>> map = cache.get(getCategories()[CategoryFragment.this.position]);
                // Quotes are fetched only when this category has no cache entry or an empty one,
                // so an empty result is retried on the next load.
                if (map == null || map.size() == 0) {
                    map = new HashMap<String, HashMap<String,String>>();
                    IndustryDataLoader.loadQuotes(cleaned, null, map);
                    cache.put(getCategories()[CategoryFragment.this.position], map);
                }
                // Passing Category as the header label makes buildTable fill the second column
                // from categoryMap.
                return buildTable("Category", symbols, map, categoryMap, expenseMap, issuerMap);
            }

            /**
             * Runs on the UI thread. The bridge is registered under the name quote to match the
             * window.quote calls in the HTML, and it is added before loadDataWithBaseURL because
             * an added interface only becomes visible to JavaScript on a later page load.
             */
            @Override protected void onPostExecute(String results) {
                try {
                    WebView webView = view.findViewById(com.android.stock.R.id.scrollableview);
                    webView.addJavascriptInterface(new CategoryJsBridge(), "quote");
                    webView.getSettings().setBuiltInZoomControls(true);
                    if (theme == 0) webView.setBackgroundColor(Color.BLACK);
                    webView.loadDataWithBaseURL(null, results, "text/html", "utf-8", "about:blank");
                } catch (Exception e) { e.printStackTrace(); }
            }
        }

        /**
         * Methods called from the page's JavaScript. WebView invokes them on its own background
         * thread rather than the UI thread.
         */
        final class CategoryJsBridge {
            @JavascriptInterface public void clickOnAndroid(String value) {
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {
                    @Override public void run() {
                        Intent intent = new Intent(getActivity(), QuoteDetails.class);
                        Bundle b = new Bundle();
                        // The titles list is looked up by the category of the tab currently shown
                        // in the pager, not by this fragment's position.
                        b.putStringArray("titles", symbolsByCategory.get(getCategories()[ETFCategories.viewPager.getCurrentItem()]));
                        b.putString("symbol", value);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                });
            }
            /**
             * Re-sorts the current tab by quote field k, the key written into the clicked header
             * link, and redraws the table. The category lists are reloaded for the name and
             * expense columns, while quotes come only from the cache; with nothing cached for the
             * tab, the method returns and the table stays as it is.
             */
            @JavascriptInterface public void sort(String k) {
                int position = ETFCategories.viewPager.getCurrentItem();
                List<String> symbols = new ArrayList<String>();
                HashMap<String, String> categoryMap = new HashMap<String, String>();
                HashMap<String, String> expenseMap = new HashMap<String, String>();
                HashMap<String, String> issuerMap = new HashMap<String, String>();
                CategoryLoader.load(CategoryLoader.source, getCategories()[position], symbols, categoryMap, expenseMap, issuerMap);
                NamedValue[] values = new NamedValue[symbols.size()];
                Map<String, HashMap<String,String>> map = cache.get(getCategories()[position]);
                if (map == null) return;
                for (int i=0; i<symbols.size(); i++) {
                    HashMap<String,String> quote = map.get(symbols.get(i));
                    String value = quote == null ? null : quote.get(k);
                    // Expense is not a quote field, so the Expense header sorts by the expenseMap
                    // string instead.
                    if (k.equalsIgnoreCase("Expense"))
                        value = expenseMap.get(symbols.get(i));
                    // Percent signs are stripped before parsing, e.g. 1.25% becomes 1.25; a
                    // missing value is parsed as an empty string.
                    String cleaned = value == null ? "" : value.replace("%", "");
                    values[i] = new NamedValue(symbols.get(i), QuoteUtils.parseDoubleOrZero(cleaned));
                }
                // The direction is captured before it is flipped, so the first click sorts
                // descending and the second ascending.
                final boolean asc = ascending;
                ascending = ascending ? false : true;
                java.util.Arrays.sort(values, asc ? new AscendingByValueComparator() : new DescendingByValueComparator());
                symbols.clear();
                for (int i=0; i<values.length; i++) symbols.add(values[i].getName());
                // buildTable emits rows in list order, so the reordered symbol list alone sets the
                // new row order.
                final String results = buildTable("Category", symbols, map, categoryMap, expenseMap, issuerMap);
                // WebView calls must run on its UI thread, so the reload is posted from the bridge
                // thread.
                webView.post(new Runnable() {
                    @Override public void run() {
                        webView.loadDataWithBaseURL(null, results, "text/html", "utf-8", "about:blank");
                    }
                });
            }
        }
    }

    /**
     * Builds the whole table as one HTML string: a header row of 15 cells, then one row per symbol
     * in list order. The symbol links and the 13 sortable headers carry onClick calls into
     * window.quote. category labels the second column and picks its source: Issuer reads
     * issuerMap, any other value reads categoryMap. Colors follow StockQuote.themeMode, where 1
     * gives black text. On any exception the HTML built up to that point is returned.
     */
    public static final String buildTable(String category, List<String> symbols, Map<String, HashMap<String,String>> results, Map<String, String> categoryMap, Map<String, String> expenseMap, Map<String, String> issuerMap) {
        String html = "";
        try {
            String color = StockQuote.themeMode == 1 ? "BLACK" : "WHITE";
            html = html + "<table cellspacing=6 style=font-size:13px;font-family:sans-serif;>";
            html = html + "<tr>";
            html = QuoteUtils.appendBoldCellString(0, html, "Symbol", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, category, 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('Expense')><span style='color:#007FFF;text-decoration:underline;'><b>Expense</b></span></a>", 14, 60, color, "center");
            // Sorting by Assets reads totalAssetsRaw, while the cell shows totalAssets.
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('totalAssetsRaw')><span style='color:#007FFF;text-decoration:underline;'><b>Assets</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('regularMarketPrice')><span style='color:#007FFF;text-decoration:underline;'><b>Price</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('regularMarketChangePercent')><span style='color:#007FFF;text-decoration:underline;'><b>1d%</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('fiveDaysReturn')><span style='color:#007FFF;text-decoration:underline;'><b>5d%</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('oneMonthReturn')><span style='color:#007FFF;text-decoration:underline;'><b>1m%</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('threeMonthReturn')><span style='color:#007FFF;text-decoration:underline;'><b>3m%</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('sixMonthReturn')><span style='color:#007FFF;text-decoration:underline;'><b>6m%</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('ytdReturnPct')><span style='color:#007FFF;text-decoration:underline;'><b>ytd%</b></span></a>", 14, 60, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('oneYearTotalReturn')><span style='color:#007FFF;text-decoration:underline;'><b>1y%</b></span></a>", 14, 120, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('threeYearTotalReturn')><span style='color:#007FFF;text-decoration:underline;'><b>3y%</b></span></a>", 14, 120, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('fiveYearTotalReturn')><span style='color:#007FFF;text-decoration:underline;'><b>5y%</b></span></a>", 14, 120, color, "center");
            html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.sort('tenYearTotalReturn')><span style='color:#007FFF;text-decoration:underline;'><b>10y%</b></span></a>", 14, 120, color, "center");
            html = html + "</tr>";
            for (int ii=0; ii<symbols.size(); ii++) {
                HashMap<String,String> result = results.get(symbols.get(ii));
                // A symbol with no fetched quote still gets a row; apart from its symbol, its
                // quote cells receive null.
                if (result == null) {
                    result = new HashMap<String,String>();
                    result.put("symbol", symbols.get(ii));
                }
                // (ii / 2) * 2 == ii holds only for even rows: ii=2 gives 2, ii=3 gives 2. Even
                // rows are shaded #424242, or #F0F0F0 when themeMode is 1; odd rows get an empty
                // bgcolor.
                String bgcolor = (ii / 2) * 2 == ii ? "#424242" : "";
                html = html + "<tr bgcolor=" + ((StockQuote.themeMode == 1 && (ii / 2) * 2 == ii) ? "#F0F0F0" : bgcolor) + ">";
                String sym = result.get("symbol");
                String n = categoryMap.get(sym);
                if ("Issuer".equalsIgnoreCase(category)) n = issuerMap.get(sym);
                // create a link for more details using symbol
                html = QuoteUtils.appendBoldCellString(0, html, "<a onClick=window.quote.clickOnAndroid('" + escapeJs(sym) + "')><div style='color:#007FFF;'>" + escapeHtml(sym) + "</div></a>", 12, 60, color, "center");
                // n is null when the symbol is absent from the chosen map; escapeHtml passes that
                // null through.
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(n), 12, 100, color, "center");
                // A percent sign is appended to the expense string for display.
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(expenseMap.get(sym)+"%"), 12, 100, color, "center");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("totalAssets")), 12, 60, color, "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("regularMarketPrice")), 12, 60, color, "right");
                // Return cells are colored by sign through colorFor; the name, expense, assets and
                // price cells keep the plain text color.
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("regularMarketChangePercent")), 12, 60, colorFor(result.get("regularMarketChangePercent")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("fiveDaysReturn")), 12, 60, colorFor(result.get("fiveDaysReturn")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("oneMonthReturn")), 12, 60, colorFor(result.get("oneMonthReturn")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("threeMonthReturn")), 12, 60, colorFor(result.get("threeMonthReturn")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("sixMonthReturn")), 12, 60, colorFor(result.get("sixMonthReturn")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("ytdReturnPct")), 12, 60, colorFor(result.get("ytdReturnPct")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("oneYearTotalReturn")), 12, 60, colorFor(result.get("oneYearTotalReturn")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("threeYearTotalReturn")), 12, 60, colorFor(result.get("threeYearTotalReturn")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("fiveYearTotalReturn")), 12, 60, colorFor(result.get("fiveYearTotalReturn")), "right");
                html = QuoteUtils.appendPlainCellString(0, html, escapeHtml(result.get("tenYearTotalReturn")), 12, 60, colorFor(result.get("tenYearTotalReturn")), "right");
                html = html + "</tr>";
            }
            html = html + "</table>";
            html = html + "</br></br>";
            // In dark mode every link blue in the finished string is swapped for #00BFFF in one
            // pass.
            if (StockQuote.themeMode == 0) html= html.replaceAll("#007FFF", "#00BFFF");
        } catch (Exception e) { e.printStackTrace(); }
        return html;
    }

    /**
     * Null stays null instead of becoming text; other strings get their HTML special characters
     * encoded by TextUtils.htmlEncode.
     */
    private static String escapeHtml(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Makes a symbol fit inside the single-quoted argument of an onClick call. Letters and digits
     * pass through and every other character becomes a backslash-u escape of four hex digits, e.g.
     * BRK.B keeps B, R, K and B and turns the dot into the escape for 002e. No quote or space
     * survives to end the literal or the attribute. A null input becomes the text null.
     */
    private static String escapeJs(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Text color for a numeric cell by sign: a positive value gives #00FF00, or the darker #088A08
     * when themeMode is 1; a negative value gives #FF0000; zero keeps the theme's text color. E.g.
     * 1.5 in themeMode 0 gives #00FF00.
     */
    public final static String colorFor(String d) {
        String color = StockQuote.themeMode == 1 ? "BLACK" : "WHITE";
        if (QuoteUtils.parseDoubleSafe(d).doubleValue() > 0) color = "#00FF00";
        if (QuoteUtils.parseDoubleSafe(d).doubleValue() > 0 && StockQuote.themeMode == 1) color = "#088A08";
        if (QuoteUtils.parseDoubleSafe(d).doubleValue() < 0) color = "#FF0000";
        return color;
    }
}
