/*
 * Shows a portfolio either as a pie chart of per-item values or as a horizontal bar chart of value
 * changes, and an action-bar button switches between the two. onCreate reads four string arrays
 * from the launching intent, all indexed together: labels and values for the pie, whose last slot
 * holds the total, plus two change series for the bars. The pie is built once. The bar chart is
 * rebuilt by setupBarChart whenever a radio button in typeLayout is clicked, and the checked radio
 * decides which series it draws. The label array and both change arrays are reversed in place
 * before the first bar setup, so every later rebuild reuses that reversed order.
 */
package com.android.stock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PortfolioOverviewNewChart extends AppCompatActivity {

    private PieChart pieChart;
    private HorizontalBarChart barChart;
    /**
     * Starts true; onOptionsItemSelected flips it on every tap of menu item 1 and uses it to pick
     * which chart and icon to show.
     */
    private boolean pieChartShown = true;

    /**
     * Recomputed in onCreate from StockQuote.themeMode, then shared by every bar chart rebuild for
     * the axis, value and description text.
     */
    private int textColor = Color.BLACK;


    //overall bar chart views
    private LinearLayout typeLayout;
    private RadioButton dailyChangeRadio;
    private RadioButton totalChangeRadio;
    private RadioButton bothValueRadio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyWindowTheme(this, true);

        setContentView(R.layout.portfolio_overview_new_chart);
        setTitle("Portfolio Overview");

        typeLayout = findViewById(R.id.typeLayout);
        dailyChangeRadio = findViewById(R.id.dailyChange);
        totalChangeRadio = findViewById(R.id.totalChange);
        bothValueRadio = findViewById(R.id.bothValue);

        pieChart = findViewById(R.id.chart1);
        barChart = findViewById(R.id.chart2);
        final String[] xStrArr = getIntent().getStringArrayExtra("xStrArr");
        final String[] yStrArr1 = getIntent().getStringArrayExtra("yStrArr1");
        final String[] yStrArr2 = getIntent().getStringArrayExtra("yStrArr2");
        final String[] yStrArr3 = getIntent().getStringArrayExtra("yStrArr3");

        // The final element of each array is dropped here because it holds the total. For example,
        // labels {"A","B","Total"} with values {"10","20","30"} give pie slices A and B and a
        // total of "30".
        String[] xStr = new String[xStrArr.length - 1];
        System.arraycopy(xStrArr, 0, xStr, 0, xStrArr.length - 1);

        String[] yStr1 = new String[yStrArr1.length - 1];
        System.arraycopy(yStrArr1, 0, yStr1, 0, yStrArr1.length - 1);
        //last value is total value
        String totalValue = yStrArr1[yStrArr1.length - 1];

        //with a single entry the whole arrays are used
        if (xStrArr.length == 1) {
            // Without this branch the copies above would be empty and the pie would have no slice,
            // so the single item serves as both slice and total.
            xStr = new String[xStrArr.length];
            System.arraycopy(xStrArr, 0, xStr, 0, xStrArr.length);
            yStr1 = new String[yStrArr1.length];
            System.arraycopy(yStrArr1, 0, yStr1, 0, yStrArr1.length);
            totalValue = yStrArr1[yStrArr1.length - 1];
        }

        ArrayList<String> xarray = new ArrayList<String>();
        ArrayList<Entry> yvalues = new ArrayList<Entry>();
        // Each label joins the name to its raw value, for example "A:10", and the entry's x index
        // is i, so slices follow array order. If yStr1 is shorter than xStr, reading yStr1[i]
        // throws before either list is added to, and the catch skips that item, so labels and
        // entries stay paired.
        for (int i = 0; i < xStr.length; i++) {
            try {
                xarray.add(xStr[i] + ":" + yStr1[i]);
                yvalues.add(
                        new Entry((float)
                                QuoteUtils.parseDoubleOrZero(yStr1[i]), i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The prefix is added after the loop, so only the pie's centre text carries it.
        totalValue = "Total Value:\n" + totalValue;


        // themeMode 0 gives white text and any other mode gives black.
        textColor = (StockQuote.themeMode == 0) ? Color.WHITE : Color.BLACK;
        ChartUtils.setupPieChart(pieChart, xarray, yvalues, totalValue);


        //reverse arrays for the horizontal bar chart
        reverseArray(xStrArr);
        // Only the label array and the two bar series are reversed, so they stay aligned index by
        // index. xStr and yStr1 are separate copies, so the pie built above keeps the original
        // order. The bars use every element, including the last label, which reversal moves to the
        // front.
        reverseArray(yStrArr2);
        reverseArray(yStrArr3);


        setupBarChart(barChart, xStrArr, yStrArr2, yStrArr3, "Daily Value Change",
                textColor, true);

        // A RadioButton toggles its checked state before its click listener runs, so setupBarChart
        // already sees the new choice through isChecked. Only the description text differs between
        // the three handlers.
        dailyChangeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarChart(barChart, xStrArr, yStrArr2, yStrArr3, "Daily Value Change",
                        textColor, true);
                barChart.invalidate();
            }
        });
        bothValueRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarChart(barChart, xStrArr, yStrArr2, yStrArr3, "Value Change and Daily Value Change",
                        textColor, true);
                barChart.invalidate();
            }
        });
        totalChangeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBarChart(barChart, xStrArr, yStrArr2, yStrArr3, "Total Value Change",
                        textColor, true);
                barChart.invalidate();
            }
        });
    }

    //reverses the array in place through the list view of Arrays.asList
    public static void reverseArray(String[] arry) {
        List list = Arrays.asList(arry);
        Collections.reverse(list);
        arry = (String[]) list.toArray(new String[0]);
    }


    /**
     * Rebuilds the chart data from scratch on each call. The first value array becomes set1
     * (labelled total) and the second becomes set2 (labelled daily), each parsed to floats in
     * index order. Every call in this class passes true for negativeColorEnabled.
     */
    private void setupBarChart(BarChart mChart, String[] xStrArr, String[] yStrArr1,
                               String[] yStrArr2, String description, int color,
                               boolean negativeColorEnabled) {


        mChart.setDrawValueAboveBar(true);
        mChart.setDescription(description);
        mChart.setDescriptionColor(color);
        // The description and its colour are applied before this check, so a call with a missing
        // array still updates the title while leaving any earlier bar data in place.
        if (xStrArr == null || xStrArr.length == 0 ||
                yStrArr1 == null || yStrArr2 == null) {  //either one can be zero length!
            return;
        }
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < xStrArr.length; i++) {
            xVals.add(xStrArr[i]);
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        int[] colors1 = new int[yStrArr1.length];
        boolean sameSign1 = true;
        for (int i = 0; i < yStrArr1.length; i++) {
            float value = (float) QuoteUtils.parseDoubleOrZero(yStrArr1[i]);
            //negative values are drawn red
            colors1[i] = StockQuote.accentColor;
            // Zero and positive values keep StockQuote.accentColor; each colour index matches the
            // bar's x index i.
            if (value < 0) {
                colors1[i] = Color.RED;
                sameSign1 = false;
            }
            BarEntry v1e1 = new BarEntry(value, i);
            yVals1.add(v1e1);
        }


        ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
        int[] colors2 = new int[yStrArr2.length];
        for (int i = 0; i < yStrArr2.length; i++) {
            float value = (float) QuoteUtils.parseDoubleOrZero(yStrArr2[i]);
            colors2[i] = StockQuote.accentColor;
            if (value < 0) {
                colors2[i] = Color.RED;
                sameSign1 = false;
            }
            BarEntry v1e1 = new BarEntry(value, i);
            yVals2.add(v1e1);
        }
        // In the MPAndroidChart API used here, value labels stop being drawn once more than 60
        // entries are on screen.
        mChart.setMaxVisibleValueCount(60);
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        //horizontal scrollbar
        mChart.setHorizontalScrollBarEnabled(true);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineWidth(.3f);
        xAxis.setTextColor(color);

        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setTextColor(color);
        /*
         * The axes start at zero only when no value
         * in either list is negative
         */
        yAxisLeft.setStartAtZero(sameSign1);
        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setAxisLineWidth(.3f);
        //extra space above and below the bars
        yAxisLeft.setSpaceTop(20f);
        yAxisLeft.setSpaceBottom(20f);


        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setDrawAxisLine(false);
        yAxisRight.setLabelCount(5);
        yAxisRight.setTextColor(color);
        yAxisRight.setStartAtZero(sameSign1);
        yAxisRight.setDrawGridLines(true);

        BarDataSet set1 = new BarDataSet(yVals1, "Portfolio Total Value");
        set1.setBarSpacePercent(35f);
        set1.setColors(colors1);

        BarDataSet set2 = new BarDataSet(yVals2, "Portfolio Daily Value");
        set2.setBarSpacePercent(35f);
        set2.setColors(colors2);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        // Daily mode adds only set2, total mode adds only set1, and both mode adds set2 then set1.
        // If no radio is checked, the chart gets an empty data set list with x labels only.
        if (bothValueRadio.isChecked() || dailyChangeRadio.isChecked()) {
            dataSets.add(set2);
        }
        if (bothValueRadio.isChecked() || totalChangeRadio.isChecked()) {
            dataSets.add(set1);
        }

        BarData data = new BarData(xVals, dataSets);
        //the value formatter is only used when negativeColorEnabled is false
        if (!negativeColorEnabled) {
            data.setValueFormatter(new CommaValueFormatter());
        }
        data.setValueTextSize(9f);
        data.setValueTextColor(color);
        mChart.setData(data);


        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setTextColor(color);
        l.setEnabled(false);


        // Dragging across the bars does not move the highlight.
        mChart.setHighlightPerDragEnabled(false);


        mChart.invalidate();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is the one matched in onOptionsItemSelected. It has an empty title, starts
        // with the bar icon because the pie is showing, and is always placed in the action bar.
        menu.add(Menu.NONE,
                1, 1, "")
                .setIcon(R.drawable.ic_bar)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // The first tap hides the pie, shows the bar chart together with the radio row,
                // and swaps the icon to a pie to mark the way back; the next tap reverses all of
                // that.
                if (pieChartShown == true) {
                    item.setIcon(R.drawable.ic_pie_chart);
                    pieChart.setVisibility(View.GONE);
                    barChart.setVisibility(View.VISIBLE);
                    pieChartShown = false;
                    typeLayout.setVisibility(View.VISIBLE);
                } else {
                    item.setIcon(R.drawable.ic_bar);
                    barChart.setVisibility(View.GONE);
                    pieChart.setVisibility(View.VISIBLE);
                    pieChartShown = true;
                    typeLayout.setVisibility(View.GONE);
                }
                break;
            // The home/up button behaves like the back button and closes this screen.
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        // Returns true for any id, including ones not handled above, so such items are consumed
        // without reaching super.
        return true;
    }
}
