/*
 * Draws the percentage change of a set of symbols as horizontal bar charts, with one tab per
 * period from one day to five years. onCreate copies the symbol list and the per-symbol quote maps
 * from the launching Intent into static fields. The static adapter and fragment classes read those
 * fields, so they must be filled before setupViews builds the pager. Each page fragment maps its
 * index to a quote-map key, sorts symbols by value and draws the chart. Tapping a bar opens
 * QuoteDetails with tickers taken from that symbol's entry in the Intent's name map.
 */
package com.android.stock.etf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.stock.AdManager;
import com.android.stock.ChartUtils;
import com.android.stock.NamedValue;
import com.android.stock.QuoteDetails;
import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.StockConstants;
import com.android.stock.ThemeHelper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EtfPortfoliloChart extends AppCompatActivity {

    /**
     * Maps each symbol to its period values keyed "1d", "5d", "1m", "3m", "6m", "ytd", "1y", "2y"
     * and "5y". It is static so the static fragment can read it, and it is replaced on each
     * onCreate.
     */
    static HashMap<String, HashMap<String, String>> quoteData;
    /**
     * Kept static so the static fragment class can query the current page in populateChart.
     */
    static PeriodChartPagerAdapter pagerAdapter;
    static ViewPager viewPager;
    /**
     * Fragments show this item only on the first page, and only when it is non-null.
     */
    static MenuItem actionItem;
    static String[] symbols;
    /**
     * The nine labels line up by index with the key chosen in populateChart. For example, index 5
     * is "YTD%" and reads key "ytd". Reordering one without the other mislabels the tabs.
     */
    private static String[] PERIOD_LABELS = {"1d%", "5d%", "1m%", "3m%", "6m%", "YTD%" , "1yr%" , "2yr%" , "5yr%"};
    /**
     * Drives both the tab count and the tab titles. onCreate refills it from PERIOD_LABELS.
     */
    private static List<String> periodTitles = new ArrayList<>();

    static List getPeriodTitles(){
        return periodTitles;
    }


    private void setupViews() {

        // A new adapter is built on each call and stored in the static field shared with the
        // fragments.
        pagerAdapter = new PeriodChartPagerAdapter(getSupportFragmentManager());


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ThemeHelper.getActionBarColor(EtfPortfoliloChart.this));
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.setBackgroundColor(ThemeHelper.getActionBarColor(EtfPortfoliloChart.this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the default up icon. The press itself is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, false);
        setContentView(R.layout.fragment_tabs_new);

        // Filled before setupViews because the adapter's getCount() and getPageTitle() read periodTitles.
        periodTitles = QuoteUtils.toArrayList(PERIOD_LABELS);
        setTitle("Performance Chart");
        // Symbol order here does not matter because each chart re-sorts by value.
        symbols = getIntent().getStringArrayExtra("symArr");
        // Unchecked cast. The map must hold the inner per-period maps that populateChart reads.
        quoteData = (HashMap) getIntent().getSerializableExtra("myData");
        setupViews();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it reaches shared state only through the enclosing class's static members.
     */
    public static class PeriodChartPagerAdapter extends FragmentStatePagerAdapter {

        public PeriodChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) getPeriodTitles().get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return PeriodChartFragment.newInstance(position);
        }

        /**
         * POSITION_NONE tells the pager that every page is stale, so notifyDataSetChanged destroys
         * and recreates the fragments instead of reusing them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {

            // Nine pages while periodTitles holds the nine PERIOD_LABELS.
            return getPeriodTitles().size();
        }
    }

    /**
     * One chart page. Its data comes from the activity's static fields, not from its arguments.
     */
    public static class PeriodChartFragment extends Fragment {
        BarChart chart;
        /**
         * Fixed market code sent to QuoteDetails when a bar is tapped.
         */
        String market = "US";
        final Handler handler = new Handler();
        /**
         * The page position travels in the "num" argument and becomes periodIndex in onCreate.
         */
        static PeriodChartFragment newInstance(int value) {
            PeriodChartFragment f = new PeriodChartFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", value);
            f.setArguments(args);

            return f;
        }

        /**
         * Index into PERIOD_LABELS that selects which period key this page charts.
         */
        int periodIndex;

        /**
         * Reads everything from the static fields and draws synchronously. Any exception is
         * printed and leaves the chart as far as it got.
         */
        private void populateChart(){
            // This checks the pager's current item, not this fragment's index. ViewPager also
            // builds off-screen neighbours, so the visibility reflects whichever page is current
            // when this view is built.
            if (viewPager.getCurrentItem() == 0) {
                if (actionItem != null) {
                    actionItem.setVisible(true);
                }
            }

            if (viewPager.getCurrentItem() > 0) {
                if (actionItem != null) {
                    actionItem.setVisible(false);
                }
            }


            try {

                int len = symbols.length;
                String[] symArr = new String[len];
                String[] chgArr = new String[symbols.length];

                for (int i= 0; i < symbols.length; i++){
                    // If a symbol is missing from quoteData, sym is null, and the next lookup
                    // throws into the catch below.
                    Map<String, String> sym =  quoteData.get(symbols[i]);
                    // Exactly one branch matches for 0 to 8. Any other index leaves chgArr[i]
                    // null.
                    if (periodIndex == 0){
                        chgArr[i] = sym.get("1d");
                    }
                    if (periodIndex == 1){
                        chgArr[i] = sym.get("5d");
                    }
                    if (periodIndex == 2){
                        chgArr[i] = sym.get("1m");
                    }
                    if (periodIndex == 3){
                        chgArr[i] = sym.get("3m");
                    }
                    if (periodIndex == 4){
                        chgArr[i] = sym.get("6m");
                    }
                    if (periodIndex == 5){
                        chgArr[i] = sym.get("ytd");
                    }

                    if (periodIndex == 6){
                        chgArr[i] = sym.get("1y");
                    }
                    if (periodIndex == 7){
                        chgArr[i] = sym.get("2y");
                    }
                    if (periodIndex == 8){
                        chgArr[i] = sym.get("5y");
                    }
                    symArr[i] = symbols[i];
                }
                String themeSetting = "";

                final SharedPreferences myPortfolio = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
                // THEME_INT 0 means dark theme with white text. An unset value defaults to 1,
                // which gives black text.
                int theme = myPortfolio.getInt("THEME_INT", 1);
                if(theme ==0)
                    themeSetting="DarkTheme";
                int color = (themeSetting.equals("DarkTheme")?Color.WHITE: Color.BLACK);
                int upColor = StockConstants.upColor;

                // Pairing each name with its parsed value lets the sort move symbol and value
                // together. The arrays are then rewritten in sorted order with the values
                // reformatted.
                NamedValue[] namedVals = new NamedValue[len];
                for (int i=0; i < len; i++){
                    namedVals[i] = new NamedValue(symArr[i], QuoteUtils.parseDoubleOrZero(chgArr[i]));
                }

                Arrays.sort(namedVals,new ValueComparator());
                for (int i=0; i < len; i++){
                    symArr[i] = namedVals[i].getName();
                    chgArr[i] =QuoteUtils.formatCurrencyValue( (namedVals[i].getValue()));

                }

                // Passes no axis description, unlike OverviewFragment, which passes "Percent".
                ChartUtils.setupBarChartWithAxis(chart, symArr, chgArr,null, color,upColor,null,false );

                // Maps a symbol to a ";"-separated list of comma-separated entries whose first
                // field is a ticker.
                final HashMap nameMap = (HashMap) getActivity().getIntent().getSerializableExtra("nameMap");

                chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry cEntry, int arg1, Highlight arg2) {

                        if(cEntry == null) {
                            //nothing to show
                            return;
                        }

                        // The bar's x label is the symbol that was tapped.
                        String tickerSymbol = chart.getXValue(cEntry.getXIndex());
                        String v = (String) nameMap.get(tickerSymbol);
                        String[] sectorData = v.split(";");
                        String ticker;
                        String[] res;

                        ArrayList<String> compTickers2 = new ArrayList<>();
                        // Collects first fields in order without duplicates and skips entries with
                        // fewer than two comma parts. For example, "A,1;B,2;A,3;C" gives [A, B].
                        for (int i = 0; i < sectorData.length; i++) {
                            res = sectorData[i].split(",");
                            if(res.length < 2)
                                continue;
                            ticker = res[0];
                            if (!compTickers2.contains(ticker)) {
                                compTickers2.add(ticker);
                            }
                        }

                        Intent k = new Intent(getActivity(), QuoteDetails.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", tickerSymbol);
                        // The first collected ticker is opened, and the whole list is passed as
                        // "titles" starting at position 0.
                        bundle.putString("symbol", compTickers2.get(0));
                        bundle.putStringArray("titles", compTickers2.toArray(new String[0]));
                        bundle.putInt("position", 0);
                        bundle.putString("market",  market);
                        k.putExtras(bundle);
                        startActivity(k);

                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });

            }catch(Exception e){
                e.printStackTrace();
            }



        }
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to 1 when getArguments() returns null.
            periodIndex = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View toReturn = LayoutInflater.from(getActivity()).inflate(R.layout.activity_horizontal_barchart, null);

            chart = (HorizontalBarChart) toReturn.findViewById(R.id.chart1);
            // Fills the chart at once because its data is already in memory from the Intent.
            populateChart();


            // Requests a banner ad each time a page's view is created.
            AdManager.loadBannerAd(getActivity());

            return toReturn;
        }
    }

}
