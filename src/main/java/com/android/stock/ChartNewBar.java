package com.android.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

/**
 * The Class ChartNewBar.
 * 
 * bar chart activity
 */
public class ChartNewBar extends AppCompatActivity {

	/** The text color. */
	private int textColor = Color.BLACK;
	
	/** The negative color. */
	private int negativeColor = Color.RED;
	/**
	 * @param savedInstanceState
	 * 
	 * activity created. Load barchart. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.activity_barchart);
		String title = getIntent().getStringExtra("title");
		setTitle(title);
		
		chart = (BarChart) findViewById(R.id.chart1);
		// Eight values in the same order as periods. A missing extra turns into the text "null".
		periodValues = getIntent().getStringExtra("1d") + "," +
				getIntent().getStringExtra("1m") + ","  +
				getIntent().getStringExtra("3m") +  "," +
				getIntent().getStringExtra("6m")  + "," +
				getIntent().getStringExtra("ytd") + "," +
				getIntent().getStringExtra("1y") + "," +
			getIntent().getStringExtra("3y") +  "," + 
			getIntent().getStringExtra("5y");
		
		// Theme 0 is the dark theme, so the text is drawn in white.
		textColor = StockQuote.themeMode == 0 ? Color.WHITE : Color.BLACK;			
		ChartUtils.setupPercentBarChart(chart, periods, periodValues, textColor, negativeColor, false, null);
		
		chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			@Override
			public void onNothingSelected() {
			}
			
			/**
			 * On value selected, opens the quote details of the symbol.
			 *
			 * @param e the e
			 * @param dataSetIndex the data set index
			 * @param h the h
			 */
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				// A tap on no entry, or one whose e.getVal() is zero, does nothing.
				if (e == null || e.getVal() == (double)0)
			    	              return;
				
				// When opened from the robo flow, taps never open quote details.
				if ("robo".equalsIgnoreCase(getIntent().getStringExtra("fromWhere"))) {
					return;
				}
				String symbol = getIntent().getStringExtra("symbol");
				Intent intent = new Intent(context, QuoteDetailsOld.class);
				Bundle extras = new Bundle();
				extras.putString("title", getIntent().getStringExtra("title"));
				extras.putString("symbol", symbol);
				// The market is always sent as "US".
				extras.putString("market", "US");
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}


/** The chart. */
protected BarChart chart;
	
	/** The context. */
	Context context = this;
	
	/**
	 * The order must match the order of periodValues.
	 */
	String periods = "1d,1m,3m,6m,ytd,1y,3y,5y";

	/** The comma separated values for the periods. */
	String periodValues = "";

	
	/**
	 * @param item
	 * 
	 * home goes back, other items are handled by the superclass.
	 */
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
		 	switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
				
		 	}
		 
		 	return super.onOptionsItemSelected(item);
		 }
}
