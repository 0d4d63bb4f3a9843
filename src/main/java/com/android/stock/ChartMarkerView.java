package com.android.stock;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

/**
 * Custom implementation of the MarkerView.
 * 
 */
public class ChartMarkerView extends MarkerView {

	private TextView contentView;
	private String[] xLabels;

	/**
	 * xLabels needs an entry for every x-index the chart can highlight, or updating the text
	 * throws.
	 */
	public ChartMarkerView(Context context, int layoutResource, String[] xLabels) {
		super(context, layoutResource);
		contentView = (TextView) findViewById(R.id.tvContent);
		this.xLabels = xLabels;
	}

	// shows the entry's value together with its x-label
	@Override
	public void refreshContent(Entry e, int dataSetIndex) {

		contentView.setText("" + e.getVal() + " in " + xLabels[e.getXIndex()]);
	}

	@Override
	public int getXOffset() {
		// this will center the marker-view horizontally
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset() {
		// this will cause the marker-view to be above the selected value
		return -getHeight();
	}
}
