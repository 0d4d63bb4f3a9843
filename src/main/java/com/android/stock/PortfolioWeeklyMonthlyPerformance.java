/*
 * Shows one tab per saved portfolio title, each listing the portfolio's stocks with market value,
 * total gain or loss, the change over a weekly date range and the change since the start of the
 * year, plus a footer row of totals. onCreate first stores the history range in epoch seconds
 * (last day of the previous year to now) and the weekly start and end dates in static fields, then
 * loadTabs reads the titles and attaches a ViewPager that creates a PerformanceFragment per tab.
 * Each fragment loads quote rows on a worker thread and posts populateRunnable to the main thread,
 * which builds the adapter, header, footer and first totals. Each bound row with non-zero shares
 * starts a HistoryTask that fills the row's weekly and YTD cells from daily history and recomputes
 * the footer. The titles, pageCount, caches and date fields are static and shared by every
 * fragment, so the dates must be set before the pager creates any fragment.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PortfolioWeeklyMonthlyPerformance extends AppCompatActivity {

    /**
     * Current time in seconds since the epoch, set in onCreate and used as the end of every
     * history request range.
     */
    private static long nowEpoch;
    
    /**
     * Number of pager pages. loadTabs sets it to the number of titles, and loadSymbols later
     * overwrites it with the count it splits from the same preference key.
     */
    static int pageCount = 1;
    /**
     * Titles split from the comma-separated preference value; page i shows titles[i].
     */
    static String[] titles;

    private Context context;
    /**
     * Seconds at the last day of the previous year, the start of every history request, so the
     * oldest history row holds the price the year started from.
     */
    private static long startEpoch;

    /**
     * Parsed quote rows keyed by a title string. populateRunnable writes it and updateTotals reads
     * it; if the key has no entry, updateTotals gets null and stops in its catch without touching
     * the footer.
     */
    private static HashMap<String, List<String[]>> quoteCache = new HashMap<String, List<String[]>>();

    /**
     * Week range returned for offset -1 in MM/dd form, shown under the weekly header cell;
     * populateRunnable strips its whitespace.
     */
    private static String dateLabel = ThemeHelper.getWeekRangeFormatted(-1, "MM/dd");
    /**
     * Today as MM/dd, the end of the YTD label "01/01-MM/dd".
     */
    private static String todayLabel = ThemeHelper.formatCurrentDate("MM/dd");

    /**
     * Per symbol, history rows keyed by "yyyy-MM-dd" date strings. It is synchronized because
     * doInBackground writes it on worker threads while onPostExecute reads it on the main thread.
     */
    private static Map<String, Map<String, String[]>> symbolDetailCache=Collections.synchronizedMap(new HashMap<String, Map<String, String[]>>());
    /**
     * Per symbol, the list of history rows. A non-empty entry makes later HistoryTasks skip both
     * fetches, and nothing here removes entries, so the first successful fetch is reused while the
     * process lives.
     */
    private static Map<String, List<String[]>> historyCache=Collections.synchronizedMap(new HashMap<String, List<String[]>>());

    /**
     * End of the weekly range as "yyyy-MM-dd", a key into symbolDetailCache; it keeps its earlier
     * value if onCreate's split finds no second part.
     */
    private static String endDate="";
    /**
     * Start of the weekly range as "yyyy-MM-dd", also a key into symbolDetailCache.
     */
    private static String startDate="";    

    private final int requestCode = 99;

    /**
     * Static so the fragments' click handler can read the current page from viewPager.
     */
    static TabPagerAdapter pagerAdapter;
    static ViewPager viewPager;

    public PortfolioWeeklyMonthlyPerformance() {
        context = this;
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)   {
       super.onConfigurationChanged(newConfig); 
    }

    /**
     * The epochs and dates are computed before loadTabs because the fragments the pager creates
     * read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); 
        
        // The window theme is applied before setContentView so the inflated layout picks it up.
        ThemeHelper.applyWindowTheme(this, false);

        setContentView(R.layout.fragment_tabs_new);

        java.util.Calendar cal = java.util.Calendar.getInstance(); 
        java.util.Calendar now = java.util.Calendar.getInstance();

        // Milliseconds divided by 1000 give the seconds the history request expects.
        nowEpoch =now.getTimeInMillis()/1000;
        // last day of the previous year
        cal.set(java.util.Calendar.DAY_OF_YEAR, 1);
        // Day-of-year 1 and month 0 move the calendar to 1 January of the current year; adding -1
        // day then lands on 31 December of the previous year.
        cal.set(java.util.Calendar.MONTH, 0);
        cal.add(java.util.Calendar.DATE,-1);
        startEpoch = cal.getTimeInMillis()/1000;

        // The range string is split on " - "; with two parts the first becomes startDate and the
        // second endDate, and with no separator the whole string becomes startDate and endDate is
        // left as it was.
        String[] week=ThemeHelper.getWeekRangeFormatted(-1, "yyyy-MM-dd").split(" - ");
        if(week.length>0) startDate=week[0];
        if(week.length>1) endDate=week[1];

        loadTabs();
    }

    /**
     * One pager page: a ListView of the stocks in one portfolio, fed by loadSymbols and
     * populateRunnable, with header and footer rows built in the row layout.
     */
    public static class PerformanceFragment extends androidx.fragment.app.ListFragment {
        int pageIndex;
        /**
         * Totals row, created by populateRunnable and written by updateTotals and by every
         * HistoryTask; until populateRunnable runs it is null, so earlier updateTotals calls end
         * in their catch.
         */
        View footerView;

        /**
         * The page index is stored under "num". onCreate reads it back and uses 1 when there are no
         * arguments.
         */
        static PerformanceFragment newInstance(int num) {
            PerformanceFragment f = new PerformanceFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * Created with the fragment on the main thread, so runnables posted from the loading
         * thread run on the main thread where views may be changed.
         */
        final Handler handler=new Handler();
        /**
         * Quote rows as parsed; index 0 is shown as the symbol, 1 as the company, 2 as the last
         * price, 3 is tested for a sign and 4, when present, is cut after its percent sign.
         */
        private List<String[]> rows;
        private RowAdapter adapter=null;
        private ListView listView;
        /**
         * Entries split from the titles preference key; the entry at pageIndex is this page's
         * title and the key used for quoteCache.
         */
        private ArrayList<String> symbols;
        /**
         * Year-start price times shares and latest price times shares, per symbol; the footer YTD
         * totals are summed from these.
         */
        private Map<String, Double> firstValues=new HashMap<String, Double>();
        private Map<String, Double> lastValues=new HashMap<String, Double>();
        /**
         * Week-start and week-end prices times shares, per symbol; the footer weekly totals are
         * summed from these.
         */
        private Map<String, Double> weekStartValues=new HashMap<String, Double>();
        private Map<String, Double> weekEndValues=new HashMap<String, Double>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;
        }
        
        /**
         * Runs updateTotals whenever the menu is built; if this happens before populateRunnable
         * has filled the cache and footer, updateTotals returns through its catch.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            
            updateTotals(getActivity(), portfolioTitle);
        }

        /**
         * Inflates the list and starts the background load; any exception while reading the title
         * or starting the load is printed and leaves the list without an adapter.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View root = inflater.inflate(R.layout.fragment_pager_list, container, false);

            listView = (ListView) root.findViewById(android.R.id.list);
            listView.setNestedScrollingEnabled(true);

            try{
            	// Throws, and so skips loadSymbols, if titles is null or pageIndex is beyond its
            	// end.
            	portfolioTitle = PortfolioWeeklyMonthlyPerformance.titles[pageIndex];

                loadSymbols();
            }catch(Exception e){
            	e.printStackTrace();
            }

            // Assigned after loadSymbols started, which holds because the runnable it posts to the
            // main thread cannot run until this method returns.
            emptyView=(TextView) root.findViewById(android.R.id.empty);

            // Without this the fragment gets no onCreateOptionsMenu callback, and so no totals
            // refresh from it.
            setHasOptionsMenu(true);

            return root;
        }

        TextView emptyView;
        String portfolioTitle;

        /**
         * Runs on the main thread after loadSymbols: caches the rows, sets the adapter and click
         * handler, rebuilds the header and footer, then fills the footer totals; any exception is
         * printed and leaves the list as far as it got.
         */
        final Runnable populateRunnable=new Runnable() {
            @Override
            public void run() {
                try {
                    // With no rows only the empty text is set; no adapter, header or footer is
                    // added.
                    if (rows == null || rows.size() == 0) {
                        emptyView.setText("No stock in this portfolio.");
                        return;
                    }
                    // Recreated when setQuoteCache has set the map to null.
                    if (quoteCache == null) {
                        quoteCache = new HashMap<String, List<String[]>>();
                    }
                    // The cache entry for the title is replaced with the freshly loaded rows.
                    quoteCache.put(symbols.get(pageIndex), rows);

                    // The adapter reads this page's preferences in its constructor, so its maps
                    // match the title at pageIndex.
                    adapter = new RowAdapter(
                            getActivity(), R.layout.weekly_monthly_row, rows, pageIndex);

                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position 0 is the header, the last position is the footer
                        if (position < 1 || position > rows.size()) {
                            return;
                        }
                        // The header takes position 0, so list position p maps to rows[p - 1].
                        String[] list = rows.get(position - 1);
                        String symbol = list[0];
                        String market = "US";

                        // A symbol ending in ".L" is sent as the UK market, any other as US.
                        if (symbol.endsWith(".L")) {
                            market = "UK";
                        }

                        Intent intent = new Intent(getActivity(), QuoteDetailsPortfolio.class);
                        Bundle bundle = new Bundle();

                        bundle.putString("symbol", list[0]);
                        bundle.putString("market", market);
                        // The title comes from the page the pager shows now rather than pageIndex.
                        bundle.putString("title", PortfolioWeeklyMonthlyPerformance.titles[viewPager.getCurrentItem()]);
                        // The raw quote data from the last load is passed on to the details
                        // screen.
                        bundle.putString("allQuotes", allQuotes);
                        bundle.putBoolean("isNewHomepage", true);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });

                    // The header uses the same row layout as the data rows so its ten cells line
                    // up with theirs.
                    View headerView = getLayoutInflater().inflate(R.layout.weekly_monthly_row, null);
                    headerView.setTag("header");

                    // If a header was added before on this list it is removed first, so only one
                    // header is ever present.
                    if (listView.getHeaderViewsCount() > 0) {
                        View view = listView.findViewWithTag("header");
                        if (view != null) {
                            listView.removeHeaderView(view);
                        }
                    }

                    listView.addHeaderView(headerView);

                    TextView text1 = (TextView) headerView.findViewById(R.id.text1);
                    TextView text2 = (TextView) headerView.findViewById(R.id.text2);
                    TextView text3 = (TextView) headerView.findViewById(R.id.text3);
                    TextView text4 = (TextView) headerView.findViewById(R.id.text4);
                    TextView text5 = (TextView) headerView.findViewById(R.id.text5);
                    TextView text6 = (TextView) headerView.findViewById(R.id.text6);
                    TextView text7 = (TextView) headerView.findViewById(R.id.text7);
                    TextView text8 = (TextView) headerView.findViewById(R.id.text8);
                    TextView text9 = (TextView) headerView.findViewById(R.id.text9);
                    TextView text10 = (TextView) headerView.findViewById(R.id.text10);

                    text1.setText("Symbol");
                    text6.setText("Company");
                    text2.setText("Market Value");
                    text7.setText("Last Price");
                    text3.setText("Total P/L");
                    text8.setText("Total%");
                    text4.setText("Weekly P/L");

                    // Whitespace is stripped and written back to the static field, so a label "A -
                    // B" becomes "A-B" for this and every later page.
                    PortfolioWeeklyMonthlyPerformance.setDateLabel(PortfolioWeeklyMonthlyPerformance.getDateLabel().replaceAll("\\s", ""));
                    text9.setText(dateLabel);

                    text5.setText("YTD P/L");
                    text10.setText("01/01-" + todayLabel);

                    text1.setGravity(Gravity.CENTER);
                    text6.setGravity(Gravity.CENTER);
                    text2.setGravity(Gravity.CENTER);
                    text7.setGravity(Gravity.CENTER);
                    text3.setGravity(Gravity.CENTER);
                    text8.setGravity(Gravity.CENTER);
                    text4.setGravity(Gravity.CENTER);
                    text9.setGravity(Gravity.CENTER);
                    text5.setGravity(Gravity.CENTER);
                    text10.setGravity(Gravity.CENTER);

                    // The footer starts as "Total" with blank cells; updateTotals fills market
                    // value and total gain, and HistoryTask fills the weekly and YTD cells.
                    footerView = getLayoutInflater().inflate(R.layout.weekly_monthly_row, null);
                    footerView.setTag("footer");

                    if (listView.getFooterViewsCount() > 0) {
                        View view = listView.findViewWithTag("footer");
                        if (view != null) {
                            listView.removeFooterView(view);
                        }
                    }

                    listView.addFooterView(footerView);

                    TextView pageText1 = (TextView) footerView.findViewById(R.id.text1);
                    TextView pageText2 = (TextView) footerView.findViewById(R.id.text2);
                    TextView pageText3 = (TextView) footerView.findViewById(R.id.text3);
                    TextView pageText4 = (TextView) footerView.findViewById(R.id.text4);
                    TextView pageText5 = (TextView) footerView.findViewById(R.id.text5);
                    TextView pageText6 = (TextView) footerView.findViewById(R.id.text6);
                    TextView pageText7 = (TextView) footerView.findViewById(R.id.text7);
                    TextView pageText8 = (TextView) footerView.findViewById(R.id.text8);
                    TextView pageText9 = (TextView) footerView.findViewById(R.id.text9);
                    TextView pageText10 = (TextView) footerView.findViewById(R.id.text10);

                    pageText1.setText("Total");
                    pageText6.setText("");
                    pageText2.setText("");
                    pageText7.setText("");
                    pageText3.setText("");
                    pageText8.setText("");
                    pageText4.setText("");
                    pageText9.setText("");
                    pageText5.setText("");
                    pageText10.setText("");

                    // Labels align left and numeric cells right, unlike the centred header.
                    pageText1.setGravity(Gravity.LEFT);
                    pageText6.setGravity(Gravity.LEFT);
                    pageText2.setGravity(Gravity.RIGHT);
                    pageText7.setGravity(Gravity.RIGHT);
                    pageText3.setGravity(Gravity.RIGHT);
                    pageText8.setGravity(Gravity.RIGHT);
                    pageText4.setGravity(Gravity.RIGHT);
                    pageText9.setGravity(Gravity.RIGHT);
                    pageText5.setGravity(Gravity.RIGHT);
                    pageText10.setGravity(Gravity.RIGHT);

                    // In the dark theme a translucent blue (alpha 0x18) tints header and footer,
                    // otherwise a light grey.
                    if (StockQuote.themeStyle == R.style.MyDarkTheme) {
                        headerView.setBackgroundColor(0x1848adff);
                        footerView.setBackgroundColor(0x1848adff);
                    } else {
                        headerView.setBackgroundColor(0xfff0f0f0);
                        footerView.setBackgroundColor(0xfff0f0f0);
                    }

                    // Called only after footerView exists, with the same key the rows were cached
                    // under above.
                    updateTotals(getActivity(), symbols.get(pageIndex));

                    AdManager.loadBannerAd(getActivity());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        /**
         * Raw quote data from the most recent load, forwarded to the details screen on a row
         * click.
         */
        String allQuotes="";

        /**
         * Runs on a new thread: reads this page's title and symbols from preferences, builds and
         * parses quote data, then posts populateRunnable to the main thread to display it.
         */
        private void loadSymbols(){
            new Thread() {
                public void run() {
                    SharedPreferences prefs = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
                    String defaultSymbol = "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM";
                    String type = "US";

                    String symbolStr = prefs.getString("MY_PORTFOLIO_TITLES_KEY", defaultSymbol);

                    symbols = new ArrayList<String>(Arrays.asList(symbolStr.split(",")));

                    // Overwrites the page count with the number of entries found here.
                    pageCount = symbols.size();

                    portfolioTitle = symbols.get(pageIndex);
                    // Each title keeps its symbols under "<title>_symbols" as a comma-separated
                    // list.
                    symbolStr = prefs.getString(portfolioTitle + "_symbols", defaultSymbol);

                    String quoteData = QuoteUtils.buildQuoteData(symbolStr, "snl1c1p2", type);
                    allQuotes = quoteData;

                    rows = QuoteUtils.parseCsvQuotes(quoteData, type);

                    // Views are only touched from the main thread, so the display work is posted
                    // rather than run here.
                    handler.post(populateRunnable);
                }
            }.start();
        }

        /**
         * Fills the footer market value, total gain and gain percent for one title from its
         * preferences and the cached quote rows; gains appear only when the title has both shares
         * and costs. Every exception is swallowed, leaving the footer unchanged from that point
         * on.
         */
        private void updateTotals(Context context, String title) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
                String symbolStr = prefs.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
                String sharesStr = prefs.getString(title + "_STOCK_SHARES", "");
                String costStr = prefs.getString(title + "_STOCK_COST", "");
                String feeStr = prefs.getString(title + "_STOCK_FEE", "");
                String cashStr = prefs.getString(title + "_CASH_BALANCE", "");

                // These maps are looked up by symbol below.
                Hashtable<String, String> sharesMap = QuoteUtils.parseSymbolValues(sharesStr);
                Hashtable<String, String> costMap = QuoteUtils.parseSymbolValues(costStr);
                Hashtable<String, String> feeMap = QuoteUtils.parseSymbolValues(feeStr);

                String hasShares = QuoteUtils.hasNonZeroValue(symbolStr, sharesMap);
                String hasCosts = QuoteUtils.hasNonZeroValue(symbolStr, costMap);
                String market = prefs.getString(title + "_MARKET", "US");

                // Quote row i is paired with the i-th preference symbol, falling back to the row's
                // own symbol when the list is shorter, so rows are assumed to be in preference
                // order.
                String[] symbolArray = symbolStr.split(",");
                List<String[]> quotes = quoteCache.get(title);

                String dayChangeTotal = "";
                String marketValueTotal = "";
                String costTotal = "";
                String gainTotal = "";

                for (int i = 0; i < quotes.size(); i++) {
                    String[] quote = quotes.get(i);
                    String price = quote[2];
                    // A price containing "%" is replaced by "1" in the cached array itself, so the
                    // adapter sees the same value.
                    if (price != null && price.indexOf("%") != -1) {
                        quote[2] = "1";
                    }

                    String symbol = quote[0];
                    if (symbolArray != null && symbolArray.length > i) {
                        symbol = symbolArray[i];
                    }

                    // Each holding adds shares times price; e.g. 10 shares at 12.5 add 125 to the
                    // running string total.
                    marketValueTotal = QuoteUtils.addNumericStrings(QuoteUtils.multiplyRounded(sharesMap.get(symbol), quote[2]), marketValueTotal);

                    // hasNonZeroValue returns a flag compared case-insensitively with "YES".
                    // Any other value disables these sums.
                    if ("YES".equalsIgnoreCase(hasShares)) {
                        dayChangeTotal = QuoteUtils.multiplyAndAdd(quote[3], sharesMap.get(symbol), dayChangeTotal);
                    }

                    // Gain and cost sums need both a shares flag and a costs flag.
                    if ("YES".equalsIgnoreCase(hasShares) && "YES".equalsIgnoreCase(hasCosts)) {
                        String gain = QuoteUtils.computeGainLoss(sharesMap.get(symbol), costMap.get(symbol), quote[2], feeMap.get(symbol));
                        costTotal = QuoteUtils.addNumericStrings(QuoteUtils.computeMarketValue(sharesMap.get(symbol), costMap.get(symbol), feeMap.get(symbol)), costTotal);
                        gainTotal = QuoteUtils.addNumericStrings(gain, gainTotal);
                    }
                }

                // UK quotes are in pence
                if ("UK".equalsIgnoreCase(market) && !"".equals(dayChangeTotal)) {
                    try {
                        // For example a day change total of 2500 becomes 25.0.
                        dayChangeTotal = "" + Double.valueOf(dayChangeTotal) / 100.0;
                    } catch (Exception e) {
                    }
                }

                // Footer cells for market value, total gain and gain percent.
                TextView marketValueText = (TextView) footerView.findViewById(R.id.text2);
                TextView gainText = (TextView) footerView.findViewById(R.id.text3);
                TextView gainPctText = (TextView) footerView.findViewById(R.id.text8);

                if ("YES".equalsIgnoreCase(hasShares)) {
                    // A cash balance counts toward market value only when it is not blank.
                    if (cashStr != null && !"".equals(cashStr.trim())) {
                        marketValueTotal = QuoteUtils.addNumericStrings(cashStr, marketValueTotal);
                    }

                    marketValueText.setText("UK".equalsIgnoreCase(market) ? QuoteUtils.formatPounds(marketValueTotal) : QuoteUtils.formatDollars(marketValueTotal));

                    if ("UK".equalsIgnoreCase(market)) {
                        marketValueTotal = "" + QuoteUtils.parseDoubleSafe(marketValueTotal) / 100.0;
                    }

                    QuoteUtils.percentChange(dayChangeTotal, marketValueTotal).startsWith("-");
                }

                if ("YES".equalsIgnoreCase(hasShares) && "YES".equalsIgnoreCase(hasCosts)) {
                    // The "%25" percent-encoding of the percent sign is turned back into "%".
                    String gainPct = QuoteUtils.percentGain(costTotal, gainTotal).replace("%25", "%");

                    // Non-negative, non-empty values get a leading "+".
                    if (!gainTotal.startsWith("-") && !"".equals(gainTotal)) {
                        gainTotal = "+" + gainTotal;
                    }
                    if (!gainPct.startsWith("-") && !"".equals(gainPct)) {
                        gainPct = "+" + gainPct;
                    }

                    QuoteUtils.formatDollars(gainTotal);
                    if ("UK".equalsIgnoreCase(market)) {
                        QuoteUtils.formatPounds(gainTotal);
                    }
                    if (!"".equals(gainTotal)) {
                        "".equals(gainPct);
                    }

                    // Any "-" in the gain turns both gain cells red, otherwise they use the accent
                    // colour.
                    int color = StockQuote.accentColor;
                    if (gainTotal.indexOf("-") != -1) {
                        color = Color.RED;
                    }

                    String gainStr;
                    if ("UK".equalsIgnoreCase(market)) {
                        gainStr = QuoteUtils.formatPounds(gainTotal);
                    } else {
                        gainStr = QuoteUtils.formatDollars(gainTotal);
                    }

                    gainText.setText(gainStr);
                    gainPctText.setText(gainPct);
                    gainText.setTextColor(color);
                    gainPctText.setTextColor(color);
                }
            } catch (Exception e) {
            }
        }
              
        /**
         * Adapter for one page's quote rows. Each bound row shows symbol, company and price, plus
         * market value, total gain and gain percent when the symbol holds non-zero shares, and
         * then starts a HistoryTask for the weekly and YTD cells.
         */
        public class RowAdapter extends ArrayAdapter<String[]>{
            private int layoutResId;
            
            private List<String[]> rows;

            String[] symbols;
            String market = "US";

            Hashtable<String,String> sharesMap;
            Hashtable<String,String> costMap;
            Hashtable<String,String> feeMap;

            /**
             * Reads this page's symbols, market and holdings maps from preferences; if that fails
             * the maps stay null and getView skips every holdings column.
             */
            public RowAdapter(Context context, int layoutResId, List<String[]> data, int pageIndex) {
                super(context, layoutResId, data);

                this.rows = data;
                this.layoutResId = layoutResId;

            	try{            	
                    String portfolioTitle = PortfolioWeeklyMonthlyPerformance.titles[pageIndex];

                    SharedPreferences prefs = context.getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
                    symbols=prefs.getString(portfolioTitle+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM").split(",");
                    market=prefs.getString(portfolioTitle+"_MARKET", "US");

                    String sharesStr=prefs.getString(portfolioTitle+"_STOCK_SHARES", "");
                    String costStr=prefs.getString(portfolioTitle+"_STOCK_COST", "");
                    String feeStr=prefs.getString(portfolioTitle+"_STOCK_FEE", "");
                                       
                    sharesMap=QuoteUtils.parseSymbolValues(sharesStr);
                    costMap=QuoteUtils.parseSymbolValues(costStr);
                    feeMap=QuoteUtils.parseSymbolValues(feeStr);
                    
            	}catch(Exception e){            		
            	}
            }
        
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                try{                        
                    // A recycled view is reused as is; only the cells cleared below are reset
                    // before filling.
                    if (row == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        row = inflater.inflate(layoutResId, parent, false);
                    }

                    TextView text1 = (TextView) row.findViewById(R.id.text1);
                    TextView text2 = (TextView) row.findViewById(R.id.text2);
                    TextView text3 = (TextView) row.findViewById(R.id.text3);
                    TextView text4 = (TextView) row.findViewById(R.id.text4);
                    TextView text5 = (TextView) row.findViewById(R.id.text5);
                    TextView text6 = (TextView) row.findViewById(R.id.text6);
                    TextView text7 = (TextView) row.findViewById(R.id.text7);
                    TextView text8 = (TextView) row.findViewById(R.id.text8);
                    TextView text9 = (TextView) row.findViewById(R.id.text9);
                    TextView text10 = (TextView) row.findViewById(R.id.text10);

                    String[] value = rows.get(position);

                    // A null row leaves the view as it was.
                    if (value == null) return row;

                    String quantity = value[2];
                    if(quantity!=null && quantity.indexOf("%")!=-1) value[2]="1";

                    // The fourth field is cut just after its first "%", e.g. "1.5%xyz" becomes
                    // "1.5%"; a "%" at index 0 leaves it alone.
                    if (value.length > 4) {
                        if (value[4].indexOf("%") > 0) {
                            value[4] = value[4].substring(0, value[4].indexOf("%") + 1);
                        }
                    }

                    text1.setText(value[0]);
                    text7.setText(value[2]);

                    // The P/L cells are blanked first so a recycled view does not show the
                    // previous symbol's numbers before they are recomputed.
                    text4.setText("");
                    text3.setText("");
                    text5.setText("");

                    text6.setText(value[1]);

                    // The base text colour follows the theme; a "+" in the change gives the accent
                    // colour and a "-" gives orange-red, and since "-" is checked last it wins if
                    // both occur.
                    int color = Color.WHITE;
                    if (StockQuote.themeStyle != R.style.MyDarkTheme) {
                        color = Color.BLACK;
                    }

                    if (value[3].indexOf("+") != -1) {
                        color = StockQuote.accentColor;
                    }

                    if (value[3].indexOf("-") != -1) {
                        color = 0xffff3300;
                    }

                    text3.setTextColor(color);
                    text5.setTextColor(color);

                    String symbol = value[0];

                    // As in updateTotals, row position selects the symbol from the preference
                    // list, so holdings are matched by order.
                    if (symbols != null && symbols.length > position) {
                        symbol = symbols[position];
                    }

                    // Marks which symbol this row view currently shows.
                    row.setTag(R.id.text1, symbol);

                    if (sharesMap != null) {
                        // Only held symbols are computed; a share value of exactly "0" counts as
                        // not held, while other spellings of zero do not.
                        if (sharesMap.get(symbol) != null && !"0".equals(sharesMap.get(symbol))) {
                            String sharesStr = sharesMap.get(symbol);
                            String costStr = QuoteUtils.formatNumber(costMap.get(symbol));
                            String feeStr = QuoteUtils.formatNumber(feeMap.get(symbol));

                            // Shares times last price, shown as the market value.
                            String marketCostStr = QuoteUtils.multiplyRounded(sharesStr, value[2]);

                            // Cost basis from shares, cost and fee, the base for the gain
                            // percentage below.
                            String marketValueStr = QuoteUtils.computeMarketValue(sharesStr, costStr, feeStr);
                            String valueChangeStr = QuoteUtils.computeGainLoss(sharesStr, costStr, value[2], feeStr);

                            // Gain as a percent of that cost basis, with "%25" turned back into
                            // "%".
                            String pctChangeStr = QuoteUtils.gainLossPercent(marketValueStr, valueChangeStr).replace("%25", "%");
                            QuoteUtils.percentChange(marketCostStr, QuoteUtils.multiplyRounded(sharesStr, value[3])).replace("%25", "%");

                            if ("UK".equalsIgnoreCase(market)) {
                                marketCostStr = QuoteUtils.formatPounds(marketCostStr);
                            } else {
                                marketCostStr = QuoteUtils.formatDollars(marketCostStr);
                            }

                            text2.setText(marketCostStr);

                            if ("UK".equalsIgnoreCase(market)) {

                                if (!"".equals(valueChangeStr)) {
                                    text3.setText(QuoteUtils.formatPounds(valueChangeStr));
                                }

                            } else {

                                if (!"".equals(valueChangeStr)) {
                                    text3.setText(QuoteUtils.formatDollars(valueChangeStr));
                                }
                            }

                            if ("UK".equalsIgnoreCase(market)) {
                                if (!"".equals(valueChangeStr)) {
                                    text8.setText(pctChangeStr);
                                }
                            } else {
                                if (!"".equals(valueChangeStr)) {
                                    text8.setText(pctChangeStr);
                                }
                            }

                            // The gain cells use the accent colour, or orange-red when the gain
                            // has a "-".
                            color = StockQuote.accentColor;

                            if (valueChangeStr.indexOf("-") != -1) {
                                color = 0xffff3300;
                            }

                            text3.setTextColor(color);
                            text8.setTextColor(color);
                        }
                    }

                LinearLayout topLayout = (LinearLayout) row.findViewById(R.id.topLayout);

                // alternate row backgrounds
                if (position / 2 * 2 == position) {
                    topLayout.setBackgroundColor(Color.BLACK);
                } else {
                    topLayout.setBackgroundColor(0xff222222);
                }

                // In the light theme the dark-theme shades are replaced by white and a translucent
                // blue.
                if (StockQuote.themeStyle != R.style.MyDarkTheme) {
                    if (position / 2 * 2 == position) {
                        topLayout.setBackgroundColor(Color.WHITE);
                    } else {

                        topLayout.setBackgroundColor(0x1848adff);
                    }
                }

                if (sharesMap != null) {
                    if (sharesMap.get(symbol) != null && !"0".equals(sharesMap.get(symbol))) {
                        // Every bind of a held row starts a new task; after the first successful
                        // fetch the caches let it skip the network.
                        HistoryTask historyTask = new HistoryTask(symbol, row);
                        historyTask.execute(getActivity());
                    }
                }

                }catch(Exception e){
                    e.printStackTrace();
                }
                
                return row;
            }

            /**
             * Loads a symbol's daily history on a worker thread into the static caches, then on
             * the main thread computes weekly and YTD changes for the row and recomputes the
             * footer totals for every symbol seen so far.
             */
            protected class HistoryTask extends AsyncTask<Context, Integer, String> {
                String symbol;
                View row;

                HistoryTask(String symbol, View row) {
                    this.symbol = symbol;
                    this.row = row;
                }

                /**
                 * Tries the first source, then the second if nothing came back; it always returns
                 * "", and the results travel through the static caches.
                 */
                protected String doInBackground(Context... context) {

                    // The request range is startEpoch to nowEpoch in seconds with a daily
                    // interval.
                    String urlstr = "https://finance.yahoo.com/quote/" + symbol + "/history?period1=" + startEpoch + "&period2=" + nowEpoch + "&interval=1d&filter=history&frequency=1d";

                    List<String[]> history = historyCache.get(symbol);

                    // Fetches only when the symbol has no cached history.
                    if(history == null || history.size()==0){
                        history = new ArrayList<String[]>();
                        Map<String, String[]> historyMap = new HashMap<String, String[]>();
                        StockDataLoader.fetchQuotes(urlstr, historyMap, history, false);

                        // Only non-empty results are cached, so a failed fetch is retried the next
                        // time the row is bound.
                        if(history.size()!=0){
                            historyCache.put(symbol, history);
                            symbolDetailCache.put(symbol,historyMap);
                        }
                    }

                    // fall back to the second history source
                    if(history == null || history.size()==0){
                        history = new ArrayList<String[]>();
                        Map<String, String[]> historyMap = new HashMap<String, String[]>();
                        // This source takes "yyyy-MM-dd" dates, so the epoch seconds are turned
                        // back into milliseconds and formatted.
                        String start=ThemeHelper.formatEpochDate(startEpoch * 1000, "yyyy-MM-dd");
                        String now=ThemeHelper.formatEpochDate(nowEpoch * 1000, "yyyy-MM-dd");

                        StockApi.fetchPriceHistory(symbol, historyMap, history, start, now);

                        if(history.size()!=0){
                            historyCache.put(symbol, history);
                            symbolDetailCache.put(symbol,historyMap);
                        }
                    }

                return "";
                }

                /**
                 * Both caches must hold data for the symbol; otherwise the row's weekly and YTD
                 * cells stay blank.
                 */
                protected void onPostExecute(String results) {
                    try {
                        List<String[]> history = historyCache.get(symbol);
                        Map<String, String[]> historyMap=symbolDetailCache.get(symbol);

                        if (history == null || history.size() == 0 || historyMap==null ||historyMap.size() == 0) return;

                        // Exact-date lookups for the weekly range ends.
                        String[] weekStart=historyMap.get(PortfolioWeeklyMonthlyPerformance.getStartDate());
                        String[] weekEnd=historyMap.get(PortfolioWeeklyMonthlyPerformance.getEndDate());

                        DateFormat df=new java.text.SimpleDateFormat("yyyy-MM-dd");

                        // no trading on that date: step back to the previous trading day
                        if(weekStart==null) {
                            java.util.Calendar cal = java.util.Calendar.getInstance();
                            cal.setTime(df.parse(PortfolioWeeklyMonthlyPerformance.getStartDate()));

                            // Up to seven days back are tried; a row with five or fewer fields is
                            // skipped because field 5 is read below. If none qualifies, weekStart
                            // stays null and the read of field 5 throws into the catch.
                            for (int i = 0; i < 7; i++) {
                                cal.add(java.util.Calendar.DATE, -1);
                                weekStart = historyMap.get(df.format(cal.getTime()));

                                if (weekStart == null || weekStart.length<=5) {
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        }
                        if(weekEnd==null) {
                            java.util.Calendar cal = java.util.Calendar.getInstance();
                            cal.setTime(df.parse(PortfolioWeeklyMonthlyPerformance.getEndDate()));

                            for (int i = 0; i < 7; i++) {
                                cal.add(java.util.Calendar.DATE, -1);
                                weekEnd = historyMap.get(df.format(cal.getTime()));

                                if (weekEnd == null || weekEnd.length<=5) {
                                    continue;
                                } else {
                                    break;
                                }
                            }
                        }


                        // Field 5 of a history row is the price used for every change here.
                        String startVal=weekStart[5];
                        String endVal=weekEnd[5];

                        // Per-share change and percent; e.g. start 100 and end 105 give 5 and 5.
                        // The percent stays empty when the start price parses as 0.
                        String weeklyChange=QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleSafe(endVal) - QuoteUtils.parseDoubleSafe(startVal));
                        String weeklyChangePct="";if(QuoteUtils.parseDoubleSafe(startVal) != 0) {
                            weeklyChangePct=QuoteUtils.formatCurrencyValue(100 * (QuoteUtils.parseDoubleSafe(endVal) - QuoteUtils.parseDoubleSafe(startVal))
                                    / QuoteUtils.parseDoubleSafe(startVal));
                        }

                        history = historyCache.get(symbol);

                        // The history is newest first: its last entry is the year's starting price
                        // and its first entry the latest.
                        String[] first=history.get(history.size()-1);
                        String[] last=history.get(0);

                        // Change since the oldest row (year start) to the newest, by the same
                        // formula as the weekly change.
                        String start=first[5];
                        String now=last[5];

                        String ytdChange=QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleSafe(now) - QuoteUtils.parseDoubleSafe(start));

                        String ytdChangePct="";
                        if(QuoteUtils.parseDoubleSafe(start)!=0) {
                            ytdChangePct=QuoteUtils.formatCurrencyValue(100* (QuoteUtils.parseDoubleSafe(now) - QuoteUtils.parseDoubleSafe(start))/QuoteUtils.parseDoubleSafe(start));
                        }

                        if (sharesMap != null && sharesMap.get(symbol) != null && !"0".equals(sharesMap.get(symbol))) {

                            String sharesStr = sharesMap.get(symbol);

                            // Share count times per-share change; e.g. 10 shares and a weekly
                            // change of 5 give 50.
                            String weeklyTotal = QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleSafe(sharesStr) * QuoteUtils.parseDoubleSafe(weeklyChange));

                            String ytdTotal =QuoteUtils.formatCurrencyValue(QuoteUtils.parseDoubleSafe(sharesStr) * QuoteUtils.parseDoubleSafe(ytdChange));


                            TextView text1 = (TextView) row.findViewById(R.id.text4);
                            TextView text2 = (TextView) row.findViewById(R.id.text5);

                            TextView text3 = (TextView) row.findViewById(R.id.text9);
                            TextView text4 = (TextView) row.findViewById(R.id.text10);

                            int color = StockQuote.accentColor;

                            // A row view recycled for another symbol keeps its own cells.
                            if (symbol.equals(row.getTag(R.id.text1))) {
                                text1.setText(weeklyTotal);
                                text3.setText(weeklyChangePct+"%");

                                if (weeklyTotal.indexOf("-") != -1) {
                                    color = 0xffff3300;
                                }
                                text1.setTextColor(color);
                                text3.setTextColor(color);

                                text2.setText(ytdTotal);
                                text4.setText(""+ytdChangePct+"%");

                                color = StockQuote.accentColor;

                                if (ytdTotal.indexOf("-") != -1) {
                                    color = 0xffff3300;
                                }
                                text2.setTextColor(color);
                                text4.setTextColor(color);
                            }

                            // This symbol's values are recorded so the footer can be summed across
                            // every symbol whose task has finished.
                            firstValues.put(symbol, QuoteUtils.parseDoubleSafe(start) * QuoteUtils.parseDoubleSafe(sharesStr));
                            lastValues.put(symbol, QuoteUtils.parseDoubleSafe(now) * QuoteUtils.parseDoubleSafe(sharesStr));

                            weekStartValues.put(symbol, QuoteUtils.parseDoubleSafe(startVal) * QuoteUtils.parseDoubleSafe(sharesStr));
                            weekEndValues.put(symbol, QuoteUtils.parseDoubleSafe(endVal) * QuoteUtils.parseDoubleSafe(sharesStr));

                            text1 = (TextView) footerView.findViewById(R.id.text4);
                            text2 = (TextView) footerView.findViewById(R.id.text5);

                            text3 = (TextView) footerView.findViewById(R.id.text9);
                            text4 = (TextView) footerView.findViewById(R.id.text10);

                            double pageTextTotal1 = 0;
                            double pageTextTotal2 = 0;

                            double pageTextTotal11 = 0;
                            double pageTextTotal22 = 0;

                            // The footer is recomputed from all symbols recorded so far, so it
                            // grows as tasks finish; all four maps are filled together, so each
                            // key is in each map.
                            for(Map.Entry<String, Double> entry : firstValues.entrySet()){
                                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                double firstVal =firstValues.get(entry.getKey());

                                double lastVal =lastValues.get(entry.getKey());

                                double firstVal2 =weekStartValues.get(entry.getKey());
                                double lastVal2 =weekEndValues.get(entry.getKey());

                                if (sharesMap == null || sharesMap.get(entry.getKey()) == null || "0".equals(sharesMap.get(entry.getKey()))) continue;

                                pageTextTotal1+=firstVal;
                                pageTextTotal22+=firstVal2;

                                // Totals: pageTextTotal1 is year-start value, pageTextTotal2 the
                                // YTD gain, pageTextTotal22 week-start value and pageTextTotal11
                                // the weekly gain.
                                pageTextTotal2+=lastVal-firstVal;
                                pageTextTotal11+=lastVal2-firstVal2;
                            }

                            text1.setText(QuoteUtils.formatCurrencyValue(pageTextTotal11));
                            text2.setText(QuoteUtils.formatCurrencyValue(pageTextTotal2));

                            // Percent is shown only for a non-zero base; e.g. week-start value
                            // 1000 and weekly gain 50 give "5%" (as formatted).
                            if(pageTextTotal22!=0) {
                                text3.setText(QuoteUtils.formatCurrencyValue(100*pageTextTotal11/pageTextTotal22) + "%");
                            }

                            if(pageTextTotal1!=0) {
                                text4.setText(QuoteUtils.formatCurrencyValue(100*pageTextTotal2/pageTextTotal1) + "%");
                            }

                            color = StockQuote.accentColor;

                            // Negative totals turn their pair of footer cells red.
                            if (pageTextTotal11 < 0) {
                                color = Color.RED;
                            }

                            text1.setTextColor(color);
                            text3.setTextColor(color);

                            color = StockQuote.accentColor;

                            if (pageTextTotal2 < 0) {
                                color = Color.RED;
                            }

                            text2.setTextColor(color);
                            text4.setTextColor(color);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }


            }
        }
    }

    /**
     * Reads the comma-separated titles, storing "My Portfolio" as the only title when none is
     * saved, then sets up the pager, tab strip and toolbar.
     */
    private void loadTabs() {
        SharedPreferences prefs = getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
        String PREF_STOCK_TITLES = prefs.getString("MY_PORTFOLIO_TITLES_KEY", null);

        if (PREF_STOCK_TITLES == null || "".equals(PREF_STOCK_TITLES)) {
            SharedPreferences.Editor editor = prefs.edit();
            String TITLE = "My Portfolio";
            editor.putString("MY_PORTFOLIO_TITLES_KEY", TITLE);
            // commit writes synchronously, so fragments reading the same key later see the stored
            // title.
            editor.commit();
            PREF_STOCK_TITLES = TITLE;
        }

        titles = PREF_STOCK_TITLES.split(",");

        pageCount = titles.length;

        ArrayList<String> tabList = QuoteUtils.toArrayList(titles);

        // The adapter reads titles and pageCount, so both are set before it is attached.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabStrip = (TabLayout) findViewById(R.id.tabs);
        // The tab strip takes its labels from the adapter's getPageTitle.
        tabStrip.setupWithViewPager(viewPager);
        tabStrip.setTabMode(TabLayout.MODE_SCROLLABLE);
        
        // With a single title the strip is hidden and the title becomes the activity title.
        if (tabList.size() <= 1) {
            setTitle(tabList.get(0));
            tabStrip.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        AppBarLayout appbar=(AppBarLayout) findViewById(R.id.appbar);
        appbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected as a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Creates a new PerformanceFragment for each page, passing only its position; page titles and
     * count come from the static fields.
     */
    public static class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Return fragment with respect to Position
            return PerformanceFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Read from the static field, which loadSymbols may change after the pager is set up.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside titles if the count exceeds it; e.g. 3 titles and
            // position 4 give titles[1].
            return titles[position % titles.length].toUpperCase();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt when the adapter is notified of a change.
            return POSITION_NONE;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
          case android.R.id.home:
            onBackPressed();
            return true;
          default:
              return super.onOptionsItemSelected(item);
        }
    }

    static long getNowEpoch(){
        return nowEpoch;
    }

    static Map getHistoryCache(){
        return historyCache;
    }

    static Map getSymbolDetailCache(){
        return symbolDetailCache;
    }

    static HashMap getQuoteCache(){
        return quoteCache;
    }
    
    static long getStartEpoch(){
        return startEpoch;
    }

    static String getTodayLabel(){
        return todayLabel;
    }

    static String getDateLabel(){
        return dateLabel;
    }

    static String getStartDate(){
        return startDate;
    }

    static String getEndDate(){
        return endDate;
    }

    /**
     * Replaces the shared quote cache; populateRunnable recreates the map if it was set to null.
     */
    static void setQuoteCache(HashMap map){
        quoteCache=map;
    }

    /**
     * populateRunnable stores the whitespace-stripped label here, shared by every page.
     */
    static void setDateLabel(String label){
        dateLabel=label;
    }

}
