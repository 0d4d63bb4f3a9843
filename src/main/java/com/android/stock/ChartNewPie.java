/*
 * Draws a pie chart from two parallel string arrays passed in the intent, one of slice labels and
 * one of slice values, with the "total" extra shown as the centre text. Values that fail to parse
 * count as zero.
 */
package com.android.stock;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class ChartNewPie extends AppCompatActivity {
		
	private PieChart chart;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyWindowTheme(this, true);
		setContentView(R.layout.activity_piechart);

		chart = (PieChart) findViewById(R.id.chart1);
		
		String[] xStrArr = getIntent()
				.getStringArrayExtra("xStrArr");

		String[] yStrArr = getIntent()
				.getStringArrayExtra("yStrArr");
		
		String total = getIntent().getStringExtra("total");
		String title = getIntent().getStringExtra("title");
		
		setTitle(title);

		ArrayList<String> x = new ArrayList<String>();
		ArrayList<Entry> y = new ArrayList<Entry>();
		
		// Each label i pairs with value i, and the slice's index is its position in the arrays.
		for (int i = 0; i < xStrArr.length; i++) {
			try {
				x.add(xStrArr[i]);
				float parseDoubleOrZero = (float) QuoteUtils.parseDoubleOrZero(yStrArr[i]);
				y.add(new Entry(parseDoubleOrZero, i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String s = "Total Value:\n" + total;
		ChartUtils.setupPieChart(chart, x, y, s);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back; every item, handled or not, reports true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			
		}
		return true;
	
	}
}
