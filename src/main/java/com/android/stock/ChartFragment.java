/*
 * Shows stock charts as web pages, one ViewPager page per symbol, with tabs for switching when
 * there are two or more symbols. setupViews reads the symbol list from the launching Intent into
 * static fields. Each ChartPageFragment reads those statics, the range extra and the saved
 * CHART_SETTINGS string to build its chart URL, which it then loads in a WebView. The symbol and
 * URL of the page built last stay in statics and are registered in ChartTab's share map.
 */
package com.android.stock;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChartFragment extends AppCompatActivity {

    /**
     * These statics are shared with the page fragments, which read the symbols and the view pager
     * through the class rather than through an activity instance.
     */
    static ChartPagerAdapter pagerAdapter;
    static ViewPager viewPager;
    static boolean isTablet;
    private static String symbol = "";
    private static String market = "";
    /**
     * Holds the last chart URL built by any page; because the pager also builds neighbouring
     * pages, this is not necessarily the URL of the visible page.
     */
    private static String url;
    private static String[] symbols;
    static TabLayout tabLayout;

    static String getUrl() {
        return url;
    }

    static String getSymbol() {
        return symbol;
    }

    static String[] getSymbols() {
        return symbols;
    }


    /**
     * One chart page; its index into the symbols array arrives as the "num" argument and selects
     * the symbol to chart.
     */
    public static class ChartPageFragment extends Fragment {

        private String baseUrl = "https://ichart.finance.yahoo.com";
        /**
         * onCreateView always replaces this with the saved settings before building a URL.
         */
        private String settingsParams = "&type=2";
        int pageNumber;
        private String range;

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        }


        /**
         * Any link the page tries to follow is swapped for the bundled not_found page, and
         * returning true stops the WebView from loading the original target.
         */
        private WebView setupWebView(final WebView wv, String url) {
            wv.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl("file:///android_asset/not_found.html");
                    return true;
                }
            });

            wv.loadUrl(url);

            wv.getSettings().setBuiltInZoomControls(true);
            wv.getSettings().setDisplayZoomControls(false);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0");
            // Wide viewport together with overview mode makes the page fit the view's width.
            wv.getSettings().setLoadWithOverviewMode(true);
            wv.getSettings().setUseWideViewPort(true);

            SharedPreferences preferences = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
            // Theme value 0 gets a black background; any other value, including the default 1,
            // keeps the WebView's own background.
            int theme = preferences.getInt("THEME_INT", 1);
            if (theme == 0) {
                wv.setBackgroundColor(Color.BLACK);
            }
            return wv;
        }

        /**
         * Fragments are recreated from their arguments, so the page index goes into a Bundle
         * rather than a constructor.
         */
        static ChartPageFragment newInstance(int page) {
            ChartPageFragment pageFragment = new ChartPageFragment();
            Bundle args = new Bundle();
            args.putInt("num", page);
            pageFragment.setArguments(args);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the page index falls back to 1.
            pageNumber = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.chart_webview, container, false);

            SharedPreferences preferences = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
            // Reads the query string saved by ChartEditNew's OK button; with none saved it uses
            // type 2 and style 340.
            settingsParams = preferences.getString("CHART_SETTINGS", "&type=2&style=340");

            range = getActivity().getIntent().getStringExtra("range");
            // Writes the shared static symbol, which the URL step below reads back through
            // getSymbol, so these two steps must stay in this order.
            symbol = symbols[pageNumber];

            // Adds a style parameter when the saved settings have none.
            if (settingsParams.indexOf("style=") == -1) settingsParams += "&style=340";

            // This template is used when range is null or matches none of the codes below, which
            // are the period codes from ChartEditNew.
            url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=9&time=1";
            if ("1d".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=9&time=1";
            if ("5d".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=6&time=3";
            if ("1m".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=1&time=4";
            if ("3m".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=1&time=6";
            if ("6m".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=1&time=7";
            if ("ytd".equalsIgnoreCase(range)) url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=1&time=19";
            if ("1y".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=1&time=8";
            if ("2y".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=1&time=9";
            if ("5y".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=2&time=12";
            if ("my".equalsIgnoreCase(range))  url = "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&size=3&freq=2&time=13";
            // The placeholder symbol in the template is replaced by this page's symbol in standard
            // form, and then the saved settings are appended. For example, a 1y range with default
            // settings ends in freq=1&time=8&type=2&style=340.
            url = url.replace("IBM",QuoteUtils.toStandardSymbol(ChartFragment.getSymbol()));
            url += settingsParams;
            // shareKey follows the pager's current page, while the share text is stored under this
            // page's symbol, so the map gains one URL for each page built.
            ChartTab.shareKey = symbols[viewPager.getCurrentItem()];
            ChartTab.shareTexts.put(getSymbol(), url);
            WebView wv = (WebView) v.findViewById(R.id.wv);
            setupWebView(wv,url);

            return v;
        }
    }

    /**
     * Read by the adapter's getCount; it is set from the symbol list before the adapter is
     * attached.
     */
    static int pageCount = 1;

    private List<String> symbolList = new ArrayList<>();

    private void setupViews() {
        setContentView(R.layout.fragment_tabs_new1);
        // symbol and market come from the launching Intent, and market defaults to US when absent.
        symbol = getIntent().getStringExtra("symbol");
        market = getIntent().getStringExtra("market");
        if (market == null) {
            market = "US";
        }

        symbols = getIntent().getStringArrayExtra("symbolsArr");

        // Without a symbol list, the single symbol becomes a one-element list and array, so the
        // pages and titles still have an entry to index.
        if (symbols != null ) {
            symbolList = Arrays.asList(symbols);
        } else {
            symbolList.add(symbol);
            symbols = new String[]{symbol};
        }
        pageCount = symbolList.size();

        pagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tabs are shown only when there is more than one symbol to switch between.
        if (symbolList.size()<2) tabLayout.setVisibility(View.GONE);
        ((Toolbar) findViewById(R.id.toolbar)).setVisibility(View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // A share key left by an earlier chart page wins over the Intent's symbol when choosing
        // the starting page; a symbol not in the list leaves the pager at page 0.
        if (ChartTab.shareKey!=null) symbol = ChartTab.shareKey;
        int position = symbolList.indexOf(symbol);
        if (position!=-1) viewPager.setCurrentItem(position);

        // Large and extra-large screen layouts count as tablets.
        isTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        SharedPreferences preferences = getSharedPreferences("MY_PORTFOLIO_TITLES", 0);
        // The landscape preference locks the orientation; otherwise the sensor picks any of the
        // four orientations.
        boolean landcape = preferences.getBoolean("landscape", false);
        if (landcape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }


    public static class ChartPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a fresh fragment for each position; the state adapter may destroy and
            // recreate pages as the user swipes.
            return ChartPageFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and recreate every page whenever
            // notifyDataSetChanged runs, so each page rebuilds its URL from the current statics.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String[] symbols = getSymbols();
            // The modulo keeps the index inside the array if the page count exceeds the symbol
            // count.
            String s = symbols[position%symbols.length].toUpperCase();
            return s;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics are released only while they still hold this activity's views.
        if (viewPager != null && findViewById(R.id.viewpager) == viewPager) {
            pagerAdapter = null;
            viewPager = null;
            tabLayout = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; other keys return false without reaching the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }
}
