/*
 * Shows one ETF category's holdings as a bar chart and a list, both ordered by change percentage.
 * The constructor derives category names and their query keys from etfCategories split at ":".
 * newInstance stores the page index, and onCreate reads it back. onCreateView starts an AsyncTask:
 * the background step loads and sorts quotes, and onPostExecute fills the chart and list on the
 * main thread. Tapping a bar or a row opens QuoteDetails titled with the category name.
 */
package com.android.stock.etf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.stock.ChartUtils;
import com.android.stock.NamedValue;
import com.android.stock.QuoteDetails;
import com.android.stock.QuoteUtils;
import com.android.stock.R;
import com.android.stock.StockConstants;
import com.android.stock.StockQuote2;
import com.android.stock.StockQuoteAdapter;
import com.android.stock.YahooQuoteFetcher;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverviewFragment extends Fragment {
    BarChart chart;
    /**
     * Category names, indexed by page position.
     */
    String[] periodNames;
    /**
     * Maps a category name to the key passed to YahooQuoteFetcher.loadQuotes.
     */
    Map<String,String> periodKeys;
    String periodKey;
    String periodName;
    int periodIndex;
    StockQuoteAdapter adapter;
    List<StockQuote2> holdings;
    ListView listView;
    /**
     * Per-instance cache keyed by category name. Each newInstance call creates an empty one.
     */
    Map<String, List<StockQuote2>> holdingsCache;

    public OverviewFragment() {
        String[] categories = StockConstants.etfCategories;
        periodNames = QuoteUtils.firstPartOfEach( categories,":");
        periodKeys = QuoteUtils.splitToMap(categories,":");
        holdingsCache = new HashMap<>();
    }

    static OverviewFragment newInstance(int value) {
        OverviewFragment f = new OverviewFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", value);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the fragment has no arguments.
        periodIndex = getArguments() != null ? getArguments().getInt("num") : 1;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = (View)inflater.inflate(R.layout.etf_overview_fragment, container, false);

        chart = (HorizontalBarChart) root.findViewById(R.id.chart1);
        listView = (ListView) root.findViewById(R.id.listview);
        listView.setFocusable(false);


        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... arg0) {


                // periodIndex must be below periodNames.length. EtfMain's adapter keeps positions
                // below etfCategories.length.
                periodName = periodNames[periodIndex];
                periodKey = periodKeys.get(periodName);
                holdings = holdingsCache.get(periodName);

                // Only a non-null result is cached, so a failed load is tried again on the next
                // view creation.
                if(holdingsCache.get(periodName) == null) {
                    holdings = YahooQuoteFetcher.loadQuotes(periodKey, new HashMap());
                    if(holdings != null)
                        holdingsCache.put(periodName,holdings);

                }

                // With null holdings, onPostExecute throws on holdings.size() and the catch prints
                // it.
                if(holdings == null)
                    return null;

                // Sort by change percentage, highest first
                Collections.sort(holdings, new Comparator<StockQuote2>() {
                    @Override
                    public int compare(StockQuote2 item1, StockQuote2 item2) {
                        if (item2.getChangePercentage() < item1.getChangePercentage()) {
                            return -1;
                        }
                        if (item2.getChangePercentage() > item1.getChangePercentage()) {
                            return 1;
                        }

                        return 0;
                    }
                });
                return null;

            }

            @Override
            protected void onPostExecute(String result) {
                try {



                    // Runs on the main thread after doInBackground, so views can be touched here.
                    int len = holdings.size();
                    String[] symArr = new String[len];

                    String[] chgArr = new String[holdings.size()];
                    for (int i= 0; i < holdings.size(); i++){
                        StockQuote2 sym =  holdings.get(i);

                        // Values are formatted and then parsed back below, so the chart order uses
                        // the formatted precision.
                        chgArr[i] = QuoteUtils.formatCurrencyValue( sym.getChangePercentage());

                        symArr[i] = sym.getSymbol();
                    }
                    String themeSetting = "";

                    final SharedPreferences myPortfolio = getActivity().getSharedPreferences("MY_PORTFOLIO_TITLES", Context.MODE_PRIVATE);
                    int theme = myPortfolio.getInt("THEME_INT", 1);
                    if(theme ==0)
                        themeSetting="DarkTheme";
                    int color = (themeSetting.equals("DarkTheme")?Color.WHITE: Color.BLACK);
                    int upColor = StockConstants.upColor;


                    NamedValue[] namedVals = new NamedValue[len];
                    for (int i=0; i < len; i++){
                        namedVals[i] = new NamedValue(symArr[i], QuoteUtils.parseDoubleOrZero(chgArr[i]));
                    }

                    // The chart is re-sorted with ValueComparator, so the bar order can differ
                    // from the list's descending order.
                    Arrays.sort(namedVals,new ValueComparator());
                    for (int i=0; i < len; i++){
                        symArr[i] = namedVals[i].getName();
                        chgArr[i] =QuoteUtils.formatCurrencyValue( (namedVals[i].getValue()));

                    }
                    ChartUtils.setupBarChartWithAxis(chart, symArr, chgArr,"Percent", color,upColor,null,false );


                    // A reversed copy of the chart's symbol order, sent as "titles" from both the
                    // bar and row taps.
                    final List<String> reversed = new ArrayList<>(Arrays.asList(symArr));
                    Collections.reverse(reversed);
                    chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry cEntry, int arg1, Highlight arg2) {

                            if(cEntry == null) {
                                //nothing to show
                                return;
                            }

                            String tickerSymbol = chart.getXValue(cEntry.getXIndex());

                            Intent k = new Intent(getActivity(), QuoteDetails.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", periodName);
                            bundle.putString("symbol", tickerSymbol);
                            bundle.putString("market", "US");
                            bundle.putStringArray("titles",  reversed.toArray(new String[0]));
                            k.putExtras(bundle);
                            startActivity(k);


                        }

                        @Override
                        public void onNothingSelected() {

                        }
                    });


                    // The adapter shows holdings in descending order, so a row position indexes
                    // straight into holdings.
                    adapter = new StockQuoteAdapter(getActivity(),R.layout.etf_row, holdings);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Row position indexes holdings directly because the adapter is backed
                            // by the same list.
                            StockQuote2 selected = holdings.get(position);
                            String sym = selected.getSymbol();


                            Intent k = new Intent(getActivity(), QuoteDetails.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", periodName);
                            bundle.putString("symbol", sym);
                            bundle.putString("market", "US");
                            bundle.putStringArray("titles",  reversed.toArray(new String[0]));
                            k.putExtras(bundle);
                            startActivity(k);

                        }
                    });

                }catch(Exception e){
                    // Failures here, such as getActivity() returning null after detach, are
                    // printed and leave the views empty.
                    e.printStackTrace();
                }

            }
        }.execute();

        return root;
    }

}
