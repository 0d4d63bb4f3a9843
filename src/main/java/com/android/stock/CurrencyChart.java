/*
 * Shows a currency pair's price chart, with one tab for each time period. Each tab page is a
 * ChartFragment that picks a chart image URL for its period, puts in the pair from the launching
 * intent with "=X" removed, and loads the result in a WebView. The pair sits in a static field
 * that the fragments read through getSymbol, so onCreate has to store it before the pager builds
 * any page view. The screen follows the sensor into any orientation and hides the action bar in
 * landscape so the chart gets more room.
 */
package com.android.stock;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

public class CurrencyChart extends AppCompatActivity {
    /**
     * The order sets both the tab order and the index each ChartFragment receives: index 0 is "1D"
     * and index 7 is "5Y". Each label must match one branch in onCreateView to get its own chart
     * URL.
     */
    private static final String[] periods = new String[] { "1D", "5D", "1M", "3M", "6M", "1Y", "2Y", "5Y" };
    /**
     * Static, so every ChartFragment reads the pair set by the latest onCreate through getSymbol.
     * The initial value is overwritten as soon as onCreate reads the intent extra.
     */
    private static String symbol = "EURUSD=X";
    private static String market = "US";

    static String[] getPeriods() {
        return periods;
    }
    static String getSymbol() {
        return symbol;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        // In landscape the action bar is hidden so the chart has more room; in any other
        // orientation it is shown again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            getSupportActionBar().hide();
        else
            getSupportActionBar().show();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for a fullscreen window before the layout is inflated. The full-sensor orientation
        // below lets the chart rotate into landscape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // Both values overwrite the static fields, so this must run before the pager creates any
        // ChartFragment view.
        market = getIntent().getStringExtra("market");
        symbol = getIntent().getStringExtra("symbol");
        String quote = getIntent().getStringExtra("quote");
        // Without a "quote" extra, the activity keeps its default title.
        if (quote != null)
            setTitle(getIntent().getStringExtra("quote"));
        ChartPagerAdapter chartPagerAdapter = new ChartPagerAdapter(getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(chartPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tabs are built from the adapter's page titles, so the adapter must be set on the
        // pager first. Fixed mode lays out all eight tabs at once instead of scrolling.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout ab = findViewById(R.id.appbar);
        ab.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class ChartPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            // One page per period, so eight pages.
            return CurrencyChart.getPeriods().length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array: 9 % 8 = 1 gives "5D". The labels are
            // already upper case.
            return CurrencyChart.getPeriods()[position % CurrencyChart.getPeriods().length].toUpperCase();
        }
        @Override
        public Fragment getItem(int position) {
            // The pager position becomes the fragment's period index, passed through its
            // arguments.
            return ChartFragment.newInstance(position);
        }
    }

    public static class ChartFragment extends Fragment {
        /**
         * Index into getPeriods(), set in onCreate from the "num" argument.
         */
        int periodIndex;

        /**
         * Returns null if creating or configuring the WebView throws, and onCreateView then hands
         * that null back as the fragment's view.
         */
        private WebView loadChart(String url) {
            WebView wv = null;
            try {
                wv = new WebView(getActivity());
                wv.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl("file:///android_asset/not_found.html");
                        return true;
                    }
                });
                wv.loadUrl(url);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1) Gecko/20100101     Firefox/4.0");
                // A wide viewport together with overview mode scales the chart page to fit the
                // width of the view.
                wv.getSettings().setLoadWithOverviewMode(true);
                wv.getSettings().setUseWideViewPort(true);
            } catch (Exception e) {
                e.printStackTrace();
                wv = null;
            }
            return wv;
        }

        /**
         * The index goes into arguments instead of a field because the framework recreates
         * fragments through the no-argument constructor and restores their arguments.
         */
        static ChartFragment newInstance(int num) {
            ChartFragment f = new ChartFragment();
            // Supply num input as an argument
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to index 1 ("5D") when the fragment has no arguments.
            periodIndex = getArguments() != null ? getArguments().getInt("num") : 1;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Lower-cased to match the branch labels below; equalsIgnoreCase would match either
            // way.
            String period = CurrencyChart.getPeriods()[periodIndex].toLowerCase();
            // This default applies only when the period matches no branch, and each of the eight
            // labels has a branch of its own.
            String url =
                    "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=9&time=1";
            if ("1d".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=9&time=1&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            else if ("5d".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=6&time=3&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            else if ("1m".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=1&time=4&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            else if ("3m".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=1&time=6&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            else if ("6m".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=1&time=7&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            else if ("1y".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=1&time=8&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            else if ("2y".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=1&time=10&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            else if ("5y".equalsIgnoreCase(period))
                url =
                        "https://api.wsj.net/api/kaavio/charts/big.chart?symb=IBM&type=2&size=3&style=340&freq=2&time=12&maval=9&ma=1&type=2&uf=8&lf=2&lf2=4&lf3=32";
            // The literal symbol IBM in the URL is swapped for the current pair with its "=X"
            // suffix removed, so "EURUSD=X" becomes "EURUSD". replace changes every occurrence,
            // and each URL has exactly one.
            url = url.replace("IBM", CurrencyChart.getSymbol().replace("=X", ""));
            return loadChart(url);
        }
    }
}
