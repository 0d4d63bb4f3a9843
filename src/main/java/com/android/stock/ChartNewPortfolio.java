/*
 * Shows a portfolio's stocks as horizontal bar charts, one swipeable tab per metric column, with a
 * title spinner to switch portfolio and a menu action that opens a pie chart of holdings. The
 * activity and its page fragments share state through static fields: the selected title, market,
 * parsed quote rows, visible column labels and pie entries. setupViews empties the rows and picks
 * the columns. Each page fragment then fetches quotes on a background thread only while the shared
 * rows are still empty, and posts its chart drawing back to the main thread. Page 0 in the
 * eleven-column layout also collects the value entries that the pie chart reads later.
 */
package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Its data lives in static fields so the static nested fragment and adapter classes can reach it
 * without an activity reference; that state is shared by every instance of the activity.
 */
public class ChartNewPortfolio extends AppCompatActivity {

    /**
     * Tab labels in page order; the pageIndex checks in updateChartTask assume exactly this order,
     * so adding or reordering labels means changing that mapping too.
     */
    private static String[] columnLabels = new String[]{"Value","Gain","Gain%", "Day Chg","Day Chg%","Volume","PE","Div","Yield%","EPS","Mkt Cap(Bil)"};
    private static String portfolioTitle ;
    private static String market;
    /**
     * Parsed quote rows, one String[] per symbol in the same order as the portfolio's saved symbol
     * list; an empty list tells the fragments that quotes still need fetching.
     */
    private static List<String[]> portfolioRows;
    static String[] portfolioTitles;
    /**
     * Labels of the tabs shown: 11 entries when shares and cost are known, otherwise 8 after the
     * first three are removed; the fragments test size()>8 to tell the two layouts apart.
     */
    private static List<String> visibleColumns= new ArrayList<>();
    static ViewPager viewPager;
    static PortfolioPagerAdapter pagerAdapter;
    static String chartType="BAR";
    /**
     * Entries formatted as value;symbol, filled only while page 0 renders in the eleven-column
     * layout and set back to null by setupViews.
     */
    static List<String> pieEntries;
    static MenuItem pieChartItem;

    /**
     * Lets the static navigation callback rebuild a given instance's pager and tabs.
     */
    static void reloadViews(ChartNewPortfolio tmp){
        tmp.setupViews();
    }

    /**
     * Untyped getters used by the static nested classes; the rows list holds String[] elements.
     */
    static List getPortfolioRows() {
        return portfolioRows;
    }
    static List getVisibleColumns() {
        return visibleColumns;
    }
    static String getMarket(){
        return market;
    }
    static String getPortfolioTitle(){
        return portfolioTitle;
    }
    static void setPortfolioRows(List s){
         portfolioRows=s;
    }
    static void setMarket(String s){
        market=s;
    }
    static void setPortfolioTitle(String s){
        portfolioTitle=s;
    }

    /**
     * Shows the holding-based columns only when hasNonZeroValue returns YES for both the shares
     * map and the cost map of the portfolio's symbols. In that case the full label list is
     * restored, which matters after a previous portfolio removed them. Otherwise Value, Gain and
     * Gain% are removed, and removing a label that is already absent leaves the list unchanged.
     */
    private boolean loadPortfolioColumns(String title){
        boolean showValueOption=false;
        SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES",  Context.MODE_PRIVATE);
        String sharesStr = settings.getString(title+"_STOCK_SHARES", "");
        String costStr = settings.getString(title+"_STOCK_COST", "");
        String feeStr = settings.getString(title+"_STOCK_FEE", "");
        Hashtable<String, String> sharesByStock = QuoteUtils.parseSymbolValues(sharesStr);
        Hashtable<String, String> costByStock = QuoteUtils.parseSymbolValues(costStr);
        String symbolsString = settings.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
        String sharesFlag=QuoteUtils.hasNonZeroValue(symbolsString,sharesByStock);
        String costFlag=QuoteUtils.hasNonZeroValue(symbolsString,costByStock);
        if("YES".equalsIgnoreCase(sharesFlag)&&"YES".equalsIgnoreCase(costFlag)){
            showValueOption=true;
            visibleColumns=QuoteUtils.toArrayList(columnLabels);
        }else{
            visibleColumns.remove("Value");
            visibleColumns.remove("Gain");
            visibleColumns.remove("Gain%");

        }
        return showValueOption;
    }

    /**
     * One chart page; its position in the pager selects which metric it plots.
     */
    public static class PortfolioChartFragment extends Fragment {

/**
 * Stores the page position as the num argument so it survives fragment re-creation; onCreate reads
 * it back as pageIndex.
 */
static PortfolioChartFragment newInstance(int num) {
    PortfolioChartFragment f = new PortfolioChartFragment();

    // Supply num input as an argument.
    Bundle args = new Bundle();
    args.putInt("num", num);
    f.setArguments(args);

    return f;
}
    BarChart barChart;
    int pageIndex;
    String market="US";
    Hashtable<String, String> sharesByStock;
    Hashtable<String, String> costByStock;
    Hashtable<String, String> feeByStock;
    /**
     * Created when the fragment is constructed, which happens on the main thread through the
     * adapter, so posting to it runs updateChartTask on the UI thread.
     */
    final Handler handler = new Handler();
    /**
     * Raw quote text, set only by a fragment that actually fetched, and passed on to the detail
     * screen when a bar is tapped.
     */
    String allQuotes;

    /**
     * Loads quotes off the main thread, then posts updateChartTask in every case, including when
     * no fetch was needed.
     */
    private void loadQuotes(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Locking on the activity class makes the page fragments take turns. The first one
                // to find the rows empty fetches them, and the others then find the rows stored
                // and skip the network call.
                synchronized (ChartNewPortfolio.class) {
                String title = getPortfolioTitle();
                if(getPortfolioRows()==null||getPortfolioRows().size()==0) {
                    SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
                    String titlesString = settings.getString("MY_PORTFOLIO_TITLES_KEY", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
                    // Updates the shared market from the portfolio's saved setting, keeping the
                    // current value as the default.
                    setMarket(settings.getString(title + "_MARKET", getMarket()));
                    String[] portfolioTitles = titlesString.split(",");
                    String symbolsString = settings.getString(title + "_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM");
                    allQuotes = QuoteUtils.buildQuoteData(symbolsString, "snl1c1p2voghwj1rdyt1d1xpmt8a2eabq", "US");
                    if(allQuotes != null){
                        // Missing fields become 0 so that every field can be read as a number
                        // later.
                        allQuotes = allQuotes.replaceAll("N/A", "0");
                    }
                    List rows = QuoteUtils.parseCsvQuotes(allQuotes, "US");
                    // Stores the rows only if the selected title is still the one they were
                    // fetched for, so a portfolio switch during the fetch drops the stale rows;
                    // String.valueOf lets a null title compare as text.
                    if (String.valueOf(title).equals(String.valueOf(getPortfolioTitle()))) {
                        setPortfolioRows(rows);
                    }
                }
                }
                handler.post(updateChartTask);
            }
        };
        thread.start();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to page 1 when no arguments were set.
        pageIndex = getArguments() != null ? getArguments().getInt("num") : 1;

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        LayoutInflater inflater1= LayoutInflater.from(getActivity());
        View view = inflater1.inflate(R.layout.activity_horizontal_barchart, null);
        barChart = (HorizontalBarChart) view.findViewById(R.id.chart1);
        // Runs each time the view is created, including when notifyDataSetChanged recreates the
        // page.
        loadQuotes();
        return view;
    }
    /**
     * Builds one bar per stock for this page's metric, sorts the bars by value and sends taps to
     * the quote detail screen; returns early while the rows are still empty.
     */
    final Runnable updateChartTask = new Runnable() {

        @Override
        public void run() {
            try {
                if(getPortfolioRows() == null||getPortfolioRows().size()==0)return;
                String title=getPortfolioTitle();
                SharedPreferences settings = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES",  Context.MODE_PRIVATE);
                // Row i is paired with symbols[i], so the parsed rows must keep the saved symbol
                // order.
                String[] symbols = settings.getString(title+"_symbols", "GOOGL,MSFT,AMZN,INTC,ORCL,AAPL,IBM").split(",");
                market = settings.getString(title +"_MARKET", "US");
                String sharesStr = settings.getString(title+"_STOCK_SHARES", "");
                String costStr = settings.getString(title+"_STOCK_COST", "");
                String feeStr=settings.getString(title+"_STOCK_FEE","");
                String cashBalance = settings.getString(title+"_CASH_BALANCE", "");

                sharesByStock = QuoteUtils.parseSymbolValues(sharesStr);
                costByStock = QuoteUtils.parseSymbolValues(costStr);
                feeByStock = QuoteUtils.parseSymbolValues(feeStr);

                String[] xStr = new String[getPortfolioRows().size()];
                String[] yStr = new String[getPortfolioRows().size()];
                int nColumns =getVisibleColumns().size();
                String totalAmount="0";
                // Total market value is shares times last price, summed only over stocks with a
                // non-zero share count; for example, 10 shares at 150 plus 5 at 20 gives 1600.
                if(nColumns>8) {
                    for (int i = 0; i < getPortfolioRows().size() && i < symbols.length; i++) {
                        String[] stock = (String[]) (getPortfolioRows().get(i));
                        if (sharesByStock != null && sharesByStock.get(symbols[i]) != null && !"0".equals(sharesByStock.get(symbols[i]))) {
                            String shares1 = sharesByStock.get(symbols[i]);
                            totalAmount = QuoteUtils.addNumericStrings(QuoteUtils.multiplyRounded(shares1, stock[2]), totalAmount);//1: Name, 2:Last, 3:Chg 4:Chg%
                        }
                    }
                }
                if("UK".equalsIgnoreCase(market)) {
                    try {
                        if (!"".equals(totalAmount)) {
                            Double.parseDouble(totalAmount);
                        }
                    } catch (Exception e) {
                    }
                }
                boolean presuv=false;
                for (int i = 0; i < getPortfolioRows().size() && i < symbols.length; i++) {
                    String[] stock = (String[]) (getPortfolioRows().get(i));
                    String s="";
                    String s1="";
                    String s2="";
                    // Eleven-column layout: pages 0 to 2 need holdings, and pages 3 to 10 read
                    // quote fields.
                    if (getVisibleColumns().size()>8) {
                        // Page 0 restarts the pie list on its first row, so drawing the page again
                        // doesn't duplicate entries.
                        if (pageIndex == 0 && i == 0) pieEntries = new ArrayList<>();
                        if (pageIndex == 0 || pageIndex == 1 || pageIndex==2) {
                            // A stock without a non-zero share count gets no value on pages 0 to
                            // 2, so its yStr[i] stays null.
                            if (sharesByStock != null && sharesByStock.get(symbols[i]) != null && !"0".equals(sharesByStock.get(symbols[i]))) {
                                String shares1 = sharesByStock.get(symbols[i]);
                                String cost = costByStock.get(symbols[i]);
                                cost = QuoteUtils.normalizeValue(cost);
                                String fee = feeByStock.get(symbols[i]);
                                fee = QuoteUtils.normalizeValue(fee);
                                // s is shares times last price, s1 comes from shares, cost and
                                // fee, and s2 from shares, cost, last price and fee; the gain
                                // percent is then derived from s1 and s2.
                                s = QuoteUtils.multiplyRounded(shares1, stock[2]);//1: Name, 2:Last, 3:Chg 4:Chg%
                                s1= QuoteUtils.computeMarketValue(shares1, cost, fee);
                                s2=QuoteUtils.computeGainLoss(shares1,cost,stock[2],fee);

                                String gainPct = QuoteUtils.gainLossPercent(s1, s2);
                                // Removes the %25 text so the percent parses as a number.
                                String gainPctString = gainPct.replace("%25", "");

                            // For UK portfolios, gain and value are divided by 100 and truncated
                            // toward zero, so 12345.6 becomes 123; text that doesn't parse is left
                            // as it was.
                            if("UK".equalsIgnoreCase(market)) {
                                    try {
                                        if (!"".equals(s2)) {
                                            int gainS = (int) (Double.valueOf(s2) / 100);
                                            s2= ""+gainS;
                                        }
                                    } catch (Exception e) {
                                    }
                                try {
                                    if (!"".equals(s)) {
                                        int mvs = (int) (Double.valueOf(s) / 100);
                                        s = "" + mvs;
                                    }
                                } catch (Exception e) {
                                }
                            }
                                // Only the value page feeds the pie chart, pairing each value with
                                // its symbol.
                                if (pageIndex == 0) {
                                    yStr[i] = s;
                                    pieEntries.add(s+";"+symbols[i]);
                                }
                                if (pageIndex == 1) yStr[i] = s2;
                                if (pageIndex == 2) yStr[i] =gainPctString;
                            }
                        }
                        // Quote fields by page: 3 Chg, 4 Chg%, 5 Volume, 6 PE, 7 Div, 8 Yield%, 9
                        // EPS, 10 market cap, matching columnLabels; percent signs are stripped so
                        // the values parse.
                        if (pageIndex == 3) {
                            yStr[i] = stock[3].replace("%","");
                        }
                        if (pageIndex == 4) {
                            yStr[i] = stock[4].replace("%","");
                        }
                        if (pageIndex == 5) {
                            yStr[i] = stock[5];
                            // presuv is set only for the Volume page and is passed on to the chart
                            // setup.
                            presuv=true;
                        }
                        if (pageIndex == 6) {
                            yStr[i] = stock[11];
                        }
                        if (pageIndex == 7) {
                            yStr[i] = stock[12];
                        }
                        if (pageIndex == 8) {
                            yStr[i] = stock[13];
                        }
                        if (pageIndex == 9) {
                            yStr[i] = stock[21];
                        }
                        if (pageIndex == 10) {
                            yStr[i] = ChartUtils.formatAmount(stock[10]);
                        }
                    }else{
                        if (pageIndex == 0) {
                                yStr[i] = stock[3].replace("%",""); // Chg
                        }
                        if (pageIndex == 1) {
                                yStr[i] =stock[4].replace("%",""); // Chg%
                        }
                        if (pageIndex == 2) {
                                yStr[i] =stock[5]; // Volume
                            presuv=true;
                        }
                        if (pageIndex == 3) {
                            yStr[i] =stock[11]; // PE
                        }
                        if (pageIndex == 4) {
                            yStr[i] =stock[12]; // Div
                        }
                        if (pageIndex == 5) {
                            yStr[i] =stock[13]; // Yield%
                        }
                        if (pageIndex == 6) {
                            yStr[i] =stock[21]; // EPS
                        }
                        if (pageIndex == 7) {
                            yStr[i] =ChartUtils.formatAmount(stock[10]); // MktCap
                        }
                    }
                     // stock[0] becomes the bar label, and the tap listener reads it back as the
                     // symbol.
                     xStr[i] = stock[0];
                }
                int counts=xStr.length;
                // Axis labels are white when themeMode is 0 and black otherwise; bars use the
                // accent color.
                int xColor=(StockQuote.themeMode == 0)? Color.WHITE:Color.BLACK;
                int yColor=StockQuote.accentColor;
                String[] xStrTmp=new String[counts];
                String[] yStrTmp= new String[counts];
                // Each label stays paired with its value through the sort; for example, values 5,
                // -2 and 3 sort to -2, 3 and 5, and each keeps its symbol.
                NamedValue[] pairs = new NamedValue[counts];
                for (int i = 0; i < counts; i++) {
                    pairs[i] = new NamedValue(xStr[i], QuoteUtils.parseDoubleSafe(yStr[i]));
                }
                Arrays.sort(pairs, new AscendingByValueComparator());
                for (int i = 0; i < counts; i++) {
                    xStrTmp[i] = pairs[i].getName();
                    // Values are formatted only after sorting, because the sort compares the
                    // parsed doubles.
                    yStrTmp[i] = QuoteUtils.formatCurrencyValue(pairs[i].getValue());
                }

                    xStr=xStrTmp;
                    yStr=yStrTmp;

                ChartUtils.setupBarChartWithAxis(barChart, xStr, yStr,null, xColor, yColor,null,presuv);
                OnChartValueSelectedListener listen = new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                        if(e == null) return;
                        Entry e1 = e;
                        // The entry's x index gives back its label, which is the symbol because
                        // the labels were set from stock[0].
                        String symbol = barChart.getXValue(e1.getXIndex());
                        Intent intent = new Intent(getActivity(), QuoteDetails.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", getPortfolioTitle());
                        bundle.putString("symbol", symbol);
                        bundle.putString("market", getMarket());
                        bundle.putString("allQuotes", allQuotes);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    @Override
                    public void onNothingSelected() { }
                };
                barChart.setOnChartValueSelectedListener(listen);


            }catch(Exception e){
                // Any failure, such as a row shorter than the field index a page reads, is printed
                // and leaves the chart as it was.
                e.printStackTrace();
            }
        }
    };


    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this,false);

        setContentView(R.layout.chart_new_portfolio);
        // Starts from all eleven labels; loadPortfolioColumns in setupViews may then trim the
        // list.
        visibleColumns= QuoteUtils.toArrayList(columnLabels);
        portfolioTitle=getIntent().getStringExtra("title");
        market=getIntent().getStringExtra("market");
        SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES",  Context.MODE_PRIVATE);
        String titlesString = settings.getString("MY_PORTFOLIO_TITLES_KEY", "My Portfolio");
        portfolioTitles = titlesString.split(",");

        setupViews();

        final List<String> titleList = new ArrayList<String>(Arrays.asList(portfolioTitles));
        // indexOf gives -1 when the intent's title is not in the saved list.
        int tmpPos=titleList.indexOf(portfolioTitle);
        ArrayAdapter<String> arrayA = new ArrayAdapter<>(this,
                R.layout.simple_spinner_actionbar_item,titleList);
        arrayA.setDropDownViewResource(R.layout.simple_spinner_dropdown_actionbar_item);
        // Selecting a portfolio updates the shared title, rebuilds the pager with empty rows and
        // the columns for that portfolio, and then refreshes the pages.
        ActionBar.OnNavigationListener navigationListener = new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int i, long l) {
                setPortfolioTitle(titleList.get(i));
                reloadViews(ChartNewPortfolio.this);
                pagerAdapter.notifyDataSetChanged();
                return true;
            }
        };

        // Mode 1 is list navigation, which shows the portfolio spinner in the action bar in place
        // of the title.
        getSupportActionBar().setNavigationMode(1);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setListNavigationCallbacks(arrayA, navigationListener);
        getSupportActionBar().setSelectedNavigationItem(tmpPos);
        setTitle(null);
    }
    /**
     * One page per visible column label, built by position, so a page's index equals its column's
     * position in visibleColumns.
     */
    public static class PortfolioPagerAdapter extends FragmentStatePagerAdapter {
        public PortfolioPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public Fragment getItem(int position) {
            return PortfolioChartFragment.newInstance(position);
        }
        @Override
        public int getCount() {
            return getVisibleColumns().size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            String value=(String)getVisibleColumns().get(position);
            return value;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages; this
            // is how a portfolio switch or page change redraws the charts.
            return POSITION_NONE;
        }
    }

    /**
     * Resets the shared data for the current title and rebuilds the pager and tabs. Emptying
     * portfolioRows makes the next fragment fetch quotes again, and the pie entries stay null
     * until page 0 redraws. The columns must be chosen before the adapter is created, because its
     * page count is read from visibleColumns.
     */
    private void setupViews(){
        portfolioRows= new ArrayList<>();
        pieEntries = null;
        boolean showValueOption = loadPortfolioColumns(portfolioTitle);
        pagerAdapter = new PortfolioPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(this));
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(ThemeHelper.getActionBarColor(this));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every page other than 0 resets chartType to BAR; then all pages are recreated.
                if (position !=0) {
                    chartType="BAR";
                }
                pagerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }
    /**
     * Builds pie slices from the value entries collected by page 0, plus any saved cash balance,
     * and opens the pie screen; does nothing until page 0 has rendered in the eleven-column
     * layout.
     */
    private void showPieChart() {

            if (pieEntries == null ||pieEntries.size()==0) return;
            // Work on a copy so repeated calls don't add the cash entry again
            List<String> entries = new ArrayList<>(pieEntries);
            SharedPreferences settings = getSharedPreferences("MY_PORTFOLIO_TITLES",  Context.MODE_PRIVATE);
            String cashBalance = settings.getString(portfolioTitle+"_CASH_BALANCE", "");
            if(cashBalance != null && !"".equals(cashBalance.trim())) {
                entries.add(cashBalance+";Cash");
            }

            // The total includes the cash slice, so each slice's share is measured against
            // holdings plus cash.
            double total = 0.0;

            NamedValue[] pieEntries1 = new NamedValue[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                String[] ab = entries.get(i).split(";");
                total += QuoteUtils.parseDoubleSafe(ab[0]);
                pieEntries1[i] = new NamedValue(ab[1], QuoteUtils.parseDoubleSafe(ab[0]));
            }

            // Slices are sorted largest first, so the cutoff below keeps the biggest ones.
            Arrays.sort(pieEntries1, new DescendingByValueComparator());
            List<String> xStrList = new ArrayList();
            List<String> yStrList = new ArrayList();
            double others = 0.0;
            for (int i = 0; i < entries.size(); i++) {
                NamedValue ent = pieEntries1[i];
                double toCompare = ent.getValue();
                // A slice under 1% of the total goes into Others, and so does every slice after
                // the sixteenth (i>15). For example, with a total of 1000, a slice of 8 gives
                // 0.008 and is merged.
                if (toCompare/total<0.01||i>15){
                    others += ent.getValue();
                } else{
                    xStrList.add(ent.getName());
                    yStrList.add(QuoteUtils.formatDollars(""+ent.getValue()));
                }
            }
            // Others is added only when the merged sum is positive.
            if (others>0){
                xStrList.add("Others");
                yStrList.add(QuoteUtils.formatDollars(""+others));
            }
                String[] xStr = xStrList.toArray(new String[xStrList.size()]);
                String[] yStr = yStrList.toArray(new String[yStrList.size()]);
            Intent intent = new Intent(this, ChartNewPie.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("xStrArr", xStr);
            bundle.putStringArray("yStrArr", yStr);
            bundle.putString("total", QuoteUtils.formatDollars(""+total));
            bundle.putString("title", portfolioTitle);
            intent.putExtras(bundle);
            startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Item id 0 is the id that onOptionsItemSelected matches to open the pie chart.
        pieChartItem = menu.add(0, 0, 0, "Pie Chart");
        pieChartItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        pieChartItem.setIcon(R.drawable.ic_pie_chart);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                showPieChart();
                return true;
            // The action bar home button behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
