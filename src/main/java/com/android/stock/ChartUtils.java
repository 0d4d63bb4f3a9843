package com.android.stock;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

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

		s2.g_2 leftAxis = mChart.getAxisLeft();
		leftAxis.h(mThemeColor);
		leftAxis.S(false);

		s2.g_2 rightAxis = mChart.getAxisRight();
		rightAxis.g(false); // no axis line

		s2.f_2 xAxis = mChart.getXAxis();
		xAxis.D(s2.f_2.a_2.BOTH_SIDED);
		xAxis.h(mThemeColor);

		ArrayList<String> xVals = new ArrayList<String>();
		int symcount = mValues.length;
		for (int i = 0; i < symcount; i++) {
			xVals.add(mValues[i]);
		}

		ArrayList<t2.j_2> dataSets = new ArrayList<t2.j_2>();
		for (int z = 0; z < mPrices.size(); z++) {
			ArrayList<t2.h_2> yVals = new ArrayList<t2.h_2>();
			String[] cols = mPrices.get(z);
			for (int j = 0; j < mValues.length; j++) {
				double value = StockUtils.parseDoubleOrZero(cols[j]);
				yVals.add(new t2.h_2((float) value, j)); // add one entry
			}
			t2.j_2 barChartSets = new t2.j_2(yVals, mTitles[z]); // create a data
			// set
			barChartSets.K(2.5f);
			barChartSets.W(4f);
			barChartSets.y(StockConstants.chartColors[z]);
			barChartSets.V(StockConstants.chartColors[z]);
			dataSets.add(barChartSets);
		}
		// create a data object with the datasets
		t2.f_2<t2.j_2> data = new t2.i_2(xVals, dataSets);
		data.y(mThemeColor);
		data.z(9f);
		// The formatter is sized to the point count, so its memory of seen labels resets once per
		// pass over the points.
		data.x(new UniqueLabelFormatter(mValues.length));

		// set data
		mChart.setData(data);
		mChart.invalidate();
		s2.c_2 l = mChart.getLegend();
		l.D(s2.c_2.c_3.BELOW_CHART_CENTER);
		l.h(mThemeColor);
		l.g(true);
	}

	/**
	 * Builds a percent pie. Slices beyond the fixed palette get random colors, which change on
	 * every call.
	 */
	public static void setupPieChart(PieChart mChart, ArrayList<String> xVals,
			ArrayList<t2.h_2> yVals, String titleText) {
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
		t2.m_2 dataSet = new t2.m_2(yVals, "");

		dataSet.I(3f);
		dataSet.H(5f);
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
		dataSet.z(colors);

		t2.f_2<t2.m_2> pieData = new t2.l_2(xVals, dataSet);
		pieData.x(new x2.e_2());
		pieData.z(11f);
		pieData.y(Color.BLACK);
		// Theme 0 makes value text white; it is set again below, together with the legend and
		// center text colors.
		if (StockQuote.themeIndex == 0) {
			pieData.y(Color.WHITE);
		}

		mChart.setData(pieData);
		// undo all highlights
		mChart.p(null);
		mChart.invalidate();
		s2.c_2 l = mChart.getLegend();
		l.D(s2.c_2.c_3.RIGHT_OF_CHART_INSIDE);
		l.E(7f);
		l.F(5f);
		if (StockQuote.themeIndex == 0) {
			mChart.setCenterTextColor(0xFF67A8E8);
			l.h(0xFF888888);
			pieData.y(Color.WHITE);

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

		s2.f_2 xAxis = mChart.getXAxis();
		xAxis.D(s2.f_2.a_2.BOTH_SIDED);
		xAxis.v(false);
		xAxis.h(labelColor);
		xAxis.v(true);

		s2.g_2 leftAxis = mChart.getAxisLeft();
		leftAxis.P(5);
		leftAxis.h(labelColor);
		leftAxis.S(isSingleColor);

		// A non-null average adds a limit line at that value, labelled with the raw text.
		if (averageValue != null) {
			double avgValue = StockUtils.parseDoubleOrZero(averageValue);

			// create a new marker line
			s2.d_2 mm = new s2.d_2((float) avgValue, "Avg:"
					+ averageValue);
			mm.l(2f);
			mm.a(20f, 10f, 0f);

			mm.k(s2.d_2.a_2.POS_RIGHT);
			mm.n(10f);
			mm.m(labelColor);
			leftAxis.j(mm);
		}

		s2.g_2 rightAxis = mChart.getAxisRight();
		rightAxis.g(false); // no axis line

		fillBarChart(mChart, xValues, yValues, labelColor, barColor,
				isSingleColor);

		s2.c_2 l = mChart.getLegend();
		l.D(s2.c_2.c_3.BELOW_CHART_LEFT);
		l.A(s2.c_2.b_2.SQUARE);
		l.B(9f);
		l.i(11f);
		l.E(4f);
		l.h(labelColor);
		l.g(false);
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

		ArrayList<t2.c_2> yVals = new ArrayList<t2.c_2>();

		 int[] mColors = new int[yLabels.length];
		for (int j = 0; j < yLabels.length; j++) {
		double mult = StockUtils.parseDoubleOrZero(yLabels[j]);
		float val = (float) (mult);
		yVals.add(new t2.c_2((float) val, j)); // add one entry

		if (val < 0) {
		mColors[j] = Color.RED;
		} else {
		mColors[j] = StockQuote.gainColor;
		}
		}

		t2.b_2 set1 = new t2.b_2(yVals, null); // create a data set
		set1.O(35f);
		
		if (isSingleColor) {
			set1.y(barColor);
		} else {
			set1.A(mColors);
		}

		ArrayList<t2.b_2> dataSets = new ArrayList<t2.b_2>();
		dataSets.add(set1);

		// create a data object with the datasets
		t2.f_2<t2.b_2> data = new t2.a_2(xVals, dataSets);
		data.x(new CommaValueFormatter());
		data.z(9f);
		data.y(labelColor);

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
		ArrayList<t2.c_2> yVals = new ArrayList<t2.c_2>();

		int[] mColors = new int[yListData.length];

		// Becomes false as soon as any value is negative, and the result is passed to both axes.
		boolean isSingleColor = true;
		for (int j = 0; j < yListData.length; j++) {
			double mult = StockUtils.parseDoubleOrZero(yListData[j]);

			float val = (float) (mult);
			mColors[j] = StockQuote.gainColor;
			if (val < 0) {
				mColors[j] = Color.RED;
				isSingleColor = false;
			}
			yVals.add(new t2.c_2((float) val, j)); // add one entry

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
		s2.f_2 xAxis = mChart.getXAxis();
		xAxis.D(s2.f_2.a_2.BOTTOM);
		xAxis.v(true);
		xAxis.w(.3f);
		xAxis.h(labelColor);
		/*** --Horizontal axis for Bar charts End --- **/

		/*** --Left vertical axis for Bar charts Begin --- **/

		s2.g_2 leftAxis = mChart.getAxisLeft();
		leftAxis.P(5);
		leftAxis.h(labelColor);
		leftAxis.S(isSingleColor);
		leftAxis.u(true);
		leftAxis.v(true);
		leftAxis.w(.3f);

		if (averageValue != null) {
			double avgValue = StockUtils.parseDoubleOrZero(averageValue);

			// create a new marker line
			s2.d_2 mm = new s2.d_2((float) avgValue, "Avg:"
					+ averageValue);
			mm.l(2f);
			mm.a(20f, 10f, 0f);

			mm.k(s2.d_2.a_2.POS_RIGHT);
			mm.n(10f);
			mm.m(labelColor);
			leftAxis.j(mm);
		}
		/*** --Left vertical axis for Bar charts End --- **/

		/*** --Right vertical axis for Bar charts Begin --- **/
		s2.g_2 rightAxis = mChart.getAxisRight();
		rightAxis.v(false);
		rightAxis.P(5);
		rightAxis.h(labelColor);
		rightAxis.S(isSingleColor);
		rightAxis.u(true);
		/*** --Right vertical axis for Bar charts End --- **/

		/*** --Main y-values for Bar charts Begin --- **/
		t2.b_2 barDataSet1 = new t2.b_2(yVals, yValueText); // create a data set
		barDataSet1.O(35f);

		barDataSet1.A(mColors);

		ArrayList<t2.b_2> dataSets = new ArrayList<t2.b_2>();
		dataSets.add(barDataSet1);
		/*** --Main y-values for Bar charts End --- **/

		// create a data object with the datasets
		t2.f_2<t2.b_2> data = new t2.a_2(xVals, dataSets);
		// Plain labels skip the grouped two-decimal formatter.
		if (!isPlainLabels) {
			data.x(new CommaValueFormatter());
		}
		data.z(9f);
		data.y(labelColor);

		// set data
		mChart.setData(data);

		s2.c_2 l = mChart.getLegend();
		l.D(s2.c_2.c_3.BELOW_CHART_LEFT);
		l.A(s2.c_2.b_2.SQUARE);
		l.B(9f);
		l.i(11f);
		l.E(4f);
		l.h(labelColor);
		l.g(false);

		mChart.setHighlightPerDragEnabled(false);
		mChart.invalidate();
	}
}
