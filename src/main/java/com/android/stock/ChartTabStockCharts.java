/*
 * Hosts a row of eight full-screen chart range tabs, each an embedded ChartFragmentStockCharts
 * activity run through a LocalActivityManager. onCreate picks the starting tab from the range
 * extra or saved preferences, and createTabIntent gives each tab the launching intent's fund,
 * symbol and symbol list, possibly replaced by the chart watchlist or a portfolio list. Menu
 * choices open editors or a portfolio picker under request code 0, and onActivityResult records a
 * portfolio choice and restarts on success. Pressing back starts a background cache clear and
 * finishes immediately. Its static share map and key are separate from those of ChartTab.
 */
package com.android.stock;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.HashMap;

public class ChartTabStockCharts extends AppCompatActivity {
    /**
     * Set only in onActivityResult, when a result says it came from the portfolio screen, and
     * never reset; while true, createTabIntent builds tab intents from that portfolio's saved
     * symbols.
     */
    private boolean fromPortfolio = false;
    /**
     * Title of the chosen portfolio from a result's title extra; it prefixes the _symbols
     * preference key, so Tech reads Tech_symbols.
     */
    private String portfolioTitle = "";
    String fundCode, symbol;
    TabHost tabHost;
    private LocalActivityManager mLocalActivityManager;
    /**
     * The activity itself, captured in the constructor and handed to ClearCacheTask, whose work
     * does not use it.
     */
    private Context hostContext;
    /**
     * Static, so all instances of this class share one share-text map and current key, read by the
     * share menu item.
     */
    public static HashMap<String, String> shareTexts = new HashMap<>();
    public static String shareKey;

    public ChartTabStockCharts() {
        hostContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyWindowTheme(this, true);

        // The full-screen flag hides the status bar for the whole chart screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SharedPreferences preferences = getSharedPreferences(
                "MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
        // Fallback start tab; it survives only when a range extra is present but matches no label
        // below, since a null range switches to default_tab.
        int tabId = preferences.getInt("TAB_ID", 0);
        fundCode = getIntent().getStringExtra("fund");
        symbol = getIntent().getStringExtra("symbol");
        String defaultRange = getIntent().getStringExtra("range");
        if (defaultRange != null) {
            // Maps the range label to its tab position: def is 0, 3m is 3 and 5y is 7; there is no
            // ytd or my tab here. An unknown label keeps TAB_ID.
            if ("def".equals(defaultRange)) {
                tabId = 0;
            }
            if ("5d".equals(defaultRange)) {
                tabId = 1;
            }
            if ("1m".equals(defaultRange)) {
                tabId = 2;
            }
            if ("3m".equals(defaultRange)) {
                tabId = 3;
            }
            if ("6m".equals(defaultRange)) {
                tabId = 4;
            }
            if ("1y".equals(defaultRange)) {
                tabId = 5;
            }
            if ("2y".equals(defaultRange)) {
                tabId = 6;
            }
            if ("5y".equals(defaultRange)) {
                tabId = 7;
            }

        } else {
            // With no range extra, default_tab is used, falling back to 0, the def tab.
            tabId = preferences.getInt("default_tab", 0);
        }
        setContentView(R.layout.tabhost);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // With single mode off, the manager can keep more than one tab activity alive at once.
        mLocalActivityManager = new LocalActivityManager(
                ChartTabStockCharts.this, false);
        // Gives the manager the saved state it uses to restore its tab activities.
        mLocalActivityManager.dispatchCreate(savedInstanceState);
        tabHost.setup(mLocalActivityManager);
        // Tab order fixes the positions used by the range map and the loop below; each child's
        // tabId extra equals its position, 0 through 7.
        tabHost.addTab(tabHost.newTabSpec("tab0").setIndicator("def")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 0, "def").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("5d")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 1, "5d").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("1m")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 2, "1m").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("3m")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 3, "3m").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator("6m")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 4, "6m").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator("1y")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 5, "1y").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("tab6").setIndicator("2y")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 6, "2y").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.addTab(tabHost.newTabSpec("tab7").setIndicator("5y")
                .setContent(createTabIntent(ChartTabStockCharts.this, ChartFragmentStockCharts.class, 7, "5y").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
        tabHost.setCurrentTab(tabId);
        // The bound 8 must equal the number of tabs added; getChildTabViewAt returns null past the
        // last tab, and setPadding would then throw.
        for (int i = 0; i < 8; i++) {
            View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
            tabView.setPadding(0, 0, 0, 0);
            TextView tv = (TextView) tabView.findViewById(android.R.id.title);
            tv.setSingleLine();
            // Below the large size class, labels shrink to 13sp and tabs are fixed at 36dp in
            // pixels, e.g. 36 times a density of 3.0 gives 108; larger screens get 18sp labels.
            if (((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    != Configuration.SCREENLAYOUT_SIZE_LARGE)
                    && ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    != Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                tv.setTextSize(13);
                TabWidget iTabWidget = tabHost.getTabWidget();
                View view = iTabWidget.getChildAt(i);
                view.getLayoutParams().height = (int) (36 * getResources()
                        .getDisplayMetrics().density);
            } else {
                tv.setTextSize(18);
            }
        }
    }

    /**
     * Builds one tab's intent to the ChartFragmentStockCharts activity. Base extras copy the fund
     * code, symbol and symbol list from the launching intent, plus this tab's range and tabId. The
     * watchlist and portfolio overrides may follow; the portfolio one runs last, so it wins when
     * both apply.
     */
    public Intent createTabIntent(Context context, Class<?> fragmentClass, int tabId, String range) {
        String[] symbolsArr = getIntent().getStringArrayExtra("symbolsArr");
        Intent it = new Intent(context, ChartFragmentStockCharts.class);
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", tabId);
        bundle.putString("isFund", fundCode);
        bundle.putString("symbol", symbol);
        bundle.putString("range", range);
        bundle.putStringArray("symbolsArr", getIntent().getStringArrayExtra("symbolsArr"));
        SharedPreferences preferences = getSharedPreferences(
                "MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
        String stockchartwl;
        // Opened from the chart watchlist: the saved comma list replaces the symbol list and its
        // first entry becomes the symbol, e.g. the default gives GOOGL and seven entries.
        if ("myChart".equalsIgnoreCase(this.getIntent().getStringExtra("fromWhere"))) {
            stockchartwl = preferences.getString("CHART_WATCHLIST", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");

            String[] chartSymArray = stockchartwl.split(",");
            bundle.putString("symbol", chartSymArray[0]);
            bundle.putStringArray("symbolsArr", chartSymArray);
        }

        // Reads the chosen portfolio's list under its title plus _symbols, with the same default,
        // and applies it like the watchlist.
        if (fromPortfolio) {
            stockchartwl = preferences.getString(portfolioTitle + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
            String[] chartSymArray = stockchartwl.split(",");
            bundle.putString("symbol", chartSymArray[0]);
            bundle.putStringArray("symbolsArr", chartSymArray);
        }
        it.putExtras(bundle);
        return it;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Extras are read for any request code. A portfolio origin turns fromPortfolio on; the
        // title is stored whenever extras exist, and becomes null if absent.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String urlParam = bundle.getString("urlParam");
                String fromWhere = bundle.getString("fromWhere");
                if ("portfolio".equalsIgnoreCase(fromWhere)) {
                    fromPortfolio = true;
                }
                portfolioTitle = bundle.getString("title");
            }
        }

        // Every startActivityForResult call below uses code 0, so an OK result from any of the
        // three screens restarts this one through QuoteUtils.
        switch (requestCode) {
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    QuoteUtils.restartActivity(this);
                }
                break;
        }
    }

    // The tab activities follow this screen through resume, pause and destroy.
    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether the tab activities are going away for good.
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // With the landscape preference off, landscape hides the action bar and
        // ChartFragmentStockCharts' static tab layout, and portrait shows them; with it on,
        // nothing changes. The null checks cover an unset tab layout.
        boolean islandscape = this.getSharedPreferences(
                "MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE).getBoolean(
                "landscape", false);
        if (!islandscape) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.getSupportActionBar().hide();
                if (ChartFragmentStockCharts.tabLayout != null) {
                    ChartFragmentStockCharts.tabLayout.setVisibility(View.GONE);
                }
            } else {
                this.getSupportActionBar().show();
                if (ChartFragmentStockCharts.tabLayout != null) {
                    ChartFragmentStockCharts.tabLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chart_menu, menu);
        // The empty item stays visible only when opened from myChart or portfolio, ignoring case;
        // a missing fromWhere hides it.
        if (!"myChart".equalsIgnoreCase(this.getIntent().getStringExtra(
                "fromWhere"))
                && !"portfolio".equalsIgnoreCase(this.getIntent().getStringExtra(
                "fromWhere"))) {
            menu.findItem(R.id.empty).setVisible(false);
        }
        return true;
    }

    // Deletes the files inside each subdirectory of the cache directory.
    private void runCacheClear() {
        File extDir = getCacheDir();
        if (extDir != null && extDir.isDirectory()) {
            try {
                File[] fList = extDir.listFiles();
                // Clears one level only: each entry's children are deleted and the entries stay. A
                // top-level plain file lists as null, and the resulting exception ends the pass in
                // the catch below.
                if (fList.length > 0) {
                    for (int i = 0; i < fList.length; i++) {
                        File[] cacheFileList = fList[i].listFiles();
                        for (int j = 0; j < cacheFileList.length; j++) {
                            cacheFileList[j].delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearCacheAndFinish() {
        // The clear runs in the background while finish proceeds at once, so deletion may outlast
        // the screen; the inner-class task keeps this activity reachable.
        new ClearCacheTask().execute(hostContext);
        finish();
    }

    /**
     * Runs runCacheClear off the main thread; its Context argument and String result carry nothing
     * used.
     */
    protected class ClearCacheTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            runCacheClear();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts the cache clear and finishes. False is returned for every key and
        // super.onKeyDown is never called.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                clearCacheAndFinish();
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        Intent it = null;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.edit:
                // The editor gets symbol, range and symbol list from the launching intent, not
                // from createTabIntent's overrides, so range may be null.
                intent = new Intent(this, ChartEditNew.class);
                Bundle bundle = new Bundle();
                bundle.putString("isFund", fundCode);
                bundle.putString("symbol", this.getIntent().getStringExtra("symbol"));
                bundle.putString("range", this.getIntent().getStringExtra("range"));
                bundle.putStringArray("symbolsArr", this.getIntent().getStringArrayExtra("symbolsArr"));
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                return true;
            case R.id.edit_watch_list:
                Intent chartWlEdit = new Intent(this, ChartWatchlistEdit.class);
                startActivityForResult(chartWlEdit, 0);
                return true;
            case R.id.from_portfolio:
                it = new Intent(this, PortfolioList.class);
                startActivityForResult(it, 0);
                return true;
            case R.id.share:
                Intent intents = new Intent(Intent.ACTION_SEND);
                intents.setType("text/plain");
                intents.putExtra(Intent.EXTRA_SUBJECT, "Send Chart");
                // Sends the text stored under the static shareKey; with no entry the text extra is
                // null.
                intents.putExtra(Intent.EXTRA_TEXT, shareTexts.get(shareKey));
                startActivity(Intent.createChooser(intents, "Send mail..."));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
