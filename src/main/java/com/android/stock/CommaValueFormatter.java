/*
 * Formats chart values with grouping commas and exactly two decimals, so 1234567.5 becomes
 * 1,234,567.50.
 */
package com.android.stock;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class CommaValueFormatter  implements ValueFormatter {
	
	private DecimalFormat decimalFormat;
	
	public CommaValueFormatter() {
	    decimalFormat = new DecimalFormat("###,###,###,##0.00");
	}

 
	@Override
	public String getFormattedValue(float value) {

	    return decimalFormat.format(value);
	}
}
