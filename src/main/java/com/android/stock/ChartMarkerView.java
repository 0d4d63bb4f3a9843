package com.android.stock;

import android.content.Context;
import android.widget.TextView;

/**
 * Custom implementation of the MarkerView.
 * 
 */
public class ChartMarkerView extends s2.e_2 {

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
	public void b(t2.h_2 e, int dataSetIndex) {

		contentView.setText("" + e.b() + " in " + xLabels[e.c()]);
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
