package com.android.stock;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

public class ChartUtils {

	/**
	 * Draws one line per mPrices row over the mValues x-labels. Each row needs at least
	 * mValues.length cells, and mTitles and StockConstants.chartColors need an entry per row. With
	 * no labels or prices, only the no-data text is set.
	 */
	public static void setupLineChart(LineChart mChart, String[] mValues,
			ArrayList<String[]> mPrices, String[] mTitles, int mThemeColor) {
		mChart.setDrawGridBackground(false);
		mChart.setDescription("");
		mChart.setNoDataText("No Data Available.");
		if (mValues == null || mValues.length == 0 || mPrices == null
				|| mPrices.size() == 0) {
			return;
		}

		// enable touch gestures
		mChart.setHighlightEnabled(true);
		mChart.setTouchEnabled(true);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(true); // if disabled, scaling can be done on x- and
									// y-axis separately

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setTextColor(mThemeColor);
		leftAxis.setStartAtZero(false);

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false); // no axis line

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
		xAxis.setTextColor(mThemeColor);

		ArrayList<String> xVals = new ArrayList<String>();
		int symcount = mValues.length;
		for (int i = 0; i < symcount; i++) {
			xVals.add(mValues[i]);
		}

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		for (int z = 0; z < mPrices.size(); z++) {
			ArrayList<Entry> yVals = new ArrayList<Entry>();
			String[] cols = mPrices.get(z);
			for (int j = 0; j < mValues.length; j++) {
				double value = QuoteUtils.parseDoubleOrZero(cols[j]);
				yVals.add(new Entry((float) value, j)); // add one entry
			}
			LineDataSet barChartSets = new LineDataSet(yVals, mTitles[z]); // create a data
			// set
			barChartSets.setLineWidth(2.5f);
			barChartSets.setCircleSize(4f);
			barChartSets.setColor(StockConstants.chartColors[z]);
			barChartSets.setCircleColor(StockConstants.chartColors[z]);
			dataSets.add(barChartSets);
		}
		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);
		data.setValueTextColor(mThemeColor);
		data.setValueTextSize(9f);
		// The formatter is sized to the point count, so its memory of seen labels resets once per
		// pass over the points.
		data.setValueFormatter(new UniqueLabelFormatter(mValues.length));

		// set data
		mChart.setData(data);
		mChart.invalidate();
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l.setTextColor(mThemeColor);
		l.setEnabled(true);
	}

	/**
	 * Builds a percent pie. Slices beyond the fixed palette get random colors, which change on
	 * every call.
	 */
	public static void setupPieChart(PieChart mChart, ArrayList<String> xVals,
			ArrayList<Entry> yVals, String titleText) {
		mChart.setUsePercentValues(true);

		mChart.setHoleColorTransparent(true);
		mChart.setHoleRadius(60f);
		mChart.setDescription("");
		mChart.setDrawCenterText(true);
		mChart.setCenterTextSize(16f);
		mChart.setDrawHoleEnabled(true);
		mChart.setRotationAngle(0);
		mChart.setRotationEnabled(true);
		if (titleText != null) {
			mChart.setCenterText(titleText);
		}

		// set data
		PieDataSet dataSet = new PieDataSet(yVals, "");

		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(5f);
		Random rand = new Random();
		// fixed colors first, random colors for the rest

		ArrayList<Integer> colors = new ArrayList<Integer>();

		for (int c = 0; c < xVals.size(); c++) {
			if (c >= StockConstants.chartColors.length) {
				int red = rand.nextInt(256);
				int green = rand.nextInt(256);
				int blue = rand.nextInt(256);
				int color = Color.rgb(red, green, blue);
				colors.add(color);
			} else {
				colors.add(StockConstants.chartColors[c]);
			}
		}

		// Holds one color per x-label, whatever the length of yVals.
		dataSet.setColors(colors);

		PieData pieData = new PieData(xVals, dataSet);
		pieData.setValueFormatter(new PercentFormatter());
		pieData.setValueTextSize(11f);
		pieData.setValueTextColor(Color.BLACK);
		// Theme 0 makes value text white; it is set again below, together with the legend and
		// center text colors.
		if (StockQuote.themeMode == 0) {
			pieData.setValueTextColor(Color.WHITE);
		}

		mChart.setData(pieData);
		// undo all highlights
		mChart.highlightValues(null);
		mChart.invalidate();
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);
		if (StockQuote.themeMode == 0) {
			mChart.setCenterTextColor(0xFF67A8E8);
			l.setTextColor(0xFF888888);
			pieData.setValueTextColor(Color.WHITE);

		}
	}

	/**
	 * Converts amounts to billions. An "M" suffix is divided by 1000 and a "B" suffix is dropped,
	 * so "1500M" gives "1.5" and "2.3B" gives "2.3". Null or empty input returns "0". A
	 * non-numeric "M" amount throws NumberFormatException.
	 */
	public static String formatAmount(String amount) {
		if (amount == null || "".equals(amount)) {
			return "0";
		}
		String newAmt = amount.trim();
		if (newAmt.endsWith("M")) {
			newAmt = newAmt.replace("M", "");
			double am = Double.valueOf(newAmt);
			am = am / 1000;
			DecimalFormat df = new DecimalFormat("#.###");
			newAmt = "" + df.format(am);
		}

		newAmt = newAmt.replace("B", "");
		return newAmt;
	}

	/***
	 * Sets up a bar chart from comma-separated x-labels and y-values.
	 */
	public static void setupPercentBarChart(BarChart mChart, String xValues,
			String yValues, int labelColor, int barColor,
			boolean isSingleColor, String averageValue) {
		mChart.setDrawValueAboveBar(true);

		mChart.setDescription("Value in Percentage (%)");
		mChart.setDescriptionColor(labelColor);
		mChart.setNoDataText("No Data Available.");

		// With empty input, only the description and the no-data text are set.
		if (xValues == null || "".equals(xValues) || yValues == null
				|| "".equals(yValues)) {
			return;
		}

		// if more than 60 entries are displayed in the chart, no values will be
		// drawn
		mChart.setMaxVisibleValueCount(60);
		// scaling can now only be done on x- and y-axis separately
		mChart.setPinchZoom(false);

		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
		xAxis.setDrawAxisLine(false);
		xAxis.setTextColor(labelColor);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setLabelCount(5);
		leftAxis.setTextColor(labelColor);
		leftAxis.setStartAtZero(isSingleColor);

		// A non-null average adds a limit line at that value, labelled with the raw text.
		if (averageValue != null) {
			double avgValue = QuoteUtils.parseDoubleOrZero(averageValue);

			// create a new marker line
			LimitLine mm = new LimitLine((float) avgValue, "Avg:"
					+ averageValue);
			mm.setLineWidth(2f);
			mm.enableDashedLine(20f, 10f, 0f);

			mm.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			mm.setTextSize(10f);
			mm.setTextColor(labelColor);
			leftAxis.addLimitLine(mm);
		}

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setEnabled(false); // no axis line

		fillBarChart(mChart, xValues, yValues, labelColor, barColor,
				isSingleColor);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormSize(9f);
		l.setTextSize(11f);
		l.setXEntrySpace(4f);
		l.setTextColor(labelColor);
		l.setEnabled(false);
		mChart.invalidate();
	}

	/**
	 * Pairs comma-separated labels and values by index, so "1.5,-2,3" gives three bars. Negative
	 * values get red bars and the rest the gain color, unless isSingleColor makes every bar
	 * barColor. Values must not contain grouping commas.
	 */
	public static void fillBarChart(BarChart mChart, String xValues,
			String yValues, int labelColor, int barColor, boolean isSingleColor) {
		String[] xLabels = xValues.split(",");
		ArrayList<String> xVals = new ArrayList<String>();

		for (int i = 0; i < xLabels.length; i++) {
			xVals.add(xLabels[i]);
		}

		String[] yLabels = yValues.split(",");

		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		 int[] mColors = new int[yLabels.length];
		for (int j = 0; j < yLabels.length; j++) {
		double mult = QuoteUtils.parseDoubleOrZero(yLabels[j]);
		float val = (float) (mult);
		yVals.add(new BarEntry((float) val, j)); // add one entry

		if (val < 0) {
		mColors[j] = Color.RED;
		} else {
		mColors[j] = StockQuote.accentColor;
		}
		}

		BarDataSet set1 = new BarDataSet(yVals, null); // create a data set
		set1.setBarSpacePercent(35f);
		
		if (isSingleColor) {
			set1.setColor(barColor);
		} else {
			set1.setColors(mColors);
		}

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		// create a data object with the datasets
		BarData data = new BarData(xVals, dataSets);
		data.setValueFormatter(new CommaValueFormatter());
		data.setValueTextSize(9f);
		data.setValueTextColor(labelColor);

		// set data
		mChart.setData(data);
	}

	/**
	 * Sets up a bar chart from arrays of x-labels and y-values.
	 */
	public static void setupBarChartWithAxis(BarChart mChart,
			String[] xListData, String[] yListData, String yValueText,
			int labelColor, int indicatorColor, String averageValue,
			boolean isPlainLabels) {

		mChart.setDrawValueAboveBar(true);

		mChart.setDescription(yValueText);
		mChart.setDescriptionColor(labelColor);

		/*** --Setup labels for Bar charts Begin --- **/
		if (xListData == null || xListData.length == 0 || yListData == null
				|| yListData.length == 0) {
			return;
		}
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < xListData.length; i++) {
			xVals.add(xListData[i]);
		}
		/*** --Setup labels for Bar charts End --- **/

		/*** --Setup values for Bar charts Begin --- **/
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();

		int[] mColors = new int[yListData.length];

		// Becomes false as soon as any value is negative, and the result is passed to both axes.
		boolean isSingleColor = true;
		for (int j = 0; j < yListData.length; j++) {
			double mult = QuoteUtils.parseDoubleOrZero(yListData[j]);

			float val = (float) (mult);
			mColors[j] = StockQuote.accentColor;
			if (val < 0) {
				mColors[j] = Color.RED;
				isSingleColor = false;
			}
			yVals.add(new BarEntry((float) val, j)); // add one entry

		}
		/*** --Setup values for Bar charts End --- **/

		/*** --Generic Formatting for Bar charts Begin --- **/
		// if more than 60 entries are displayed in the chart, no values will be
		// drawn
		mChart.setMaxVisibleValueCount(60);

		// scaling can now only be done on x- and y-axis separately
		mChart.setPinchZoom(false);

		mChart.setDrawBarShadow(false);
		mChart.setDrawGridBackground(false);

		mChart.setHorizontalScrollBarEnabled(true);
		/*** --Generic Formatting for Bar charts End --- **/

		/*** --Horizontal axis for Bar charts Begin --- **/
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawAxisLine(true);
		xAxis.setAxisLineWidth(.3f);
		xAxis.setTextColor(labelColor);
		/*** --Horizontal axis for Bar charts End --- **/

		/*** --Left vertical axis for Bar charts Begin --- **/

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setLabelCount(5);
		leftAxis.setTextColor(labelColor);
		leftAxis.setStartAtZero(isSingleColor);
		leftAxis.setDrawGridLines(true);
		leftAxis.setDrawAxisLine(true);
		leftAxis.setAxisLineWidth(.3f);

		if (averageValue != null) {
			double avgValue = QuoteUtils.parseDoubleOrZero(averageValue);

			// create a new marker line
			LimitLine mm = new LimitLine((float) avgValue, "Avg:"
					+ averageValue);
			mm.setLineWidth(2f);
			mm.enableDashedLine(20f, 10f, 0f);

			mm.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
			mm.setTextSize(10f);
			mm.setTextColor(labelColor);
			leftAxis.addLimitLine(mm);
		}
		/*** --Left vertical axis for Bar charts End --- **/

		/*** --Right vertical axis for Bar charts Begin --- **/
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawAxisLine(false);
		rightAxis.setLabelCount(5);
		rightAxis.setTextColor(labelColor);
		rightAxis.setStartAtZero(isSingleColor);
		rightAxis.setDrawGridLines(true);
		/*** --Right vertical axis for Bar charts End --- **/

		/*** --Main y-values for Bar charts Begin --- **/
		BarDataSet barDataSet1 = new BarDataSet(yVals, yValueText); // create a data set
		barDataSet1.setBarSpacePercent(35f);

		barDataSet1.setColors(mColors);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(barDataSet1);
		/*** --Main y-values for Bar charts End --- **/

		// create a data object with the datasets
		BarData data = new BarData(xVals, dataSets);
		// Plain labels skip the grouped two-decimal formatter.
		if (!isPlainLabels) {
			data.setValueFormatter(new CommaValueFormatter());
		}
		data.setValueTextSize(9f);
		data.setValueTextColor(labelColor);

		// set data
		mChart.setData(data);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setForm(Legend.LegendForm.SQUARE);
		l.setFormSize(9f);
		l.setTextSize(11f);
		l.setXEntrySpace(4f);
		l.setTextColor(labelColor);
		l.setEnabled(false);

		mChart.setHighlightPerDragEnabled(false);
		mChart.invalidate();
	}
}
