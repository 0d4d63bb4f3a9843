package com.android.stock;

import java.text.DecimalFormat;

/**
 * Formats with grouping and two decimals; with comma grouping, 1234.5 becomes "1,234.50".
 */
public class CommaValueFormatter  implements x2.k_2 {
	
	private DecimalFormat decimalFormat;
	
	public CommaValueFormatter() {
	    decimalFormat = new DecimalFormat("###,###,###,##0.00");
	}

 
	@Override
	public String a(float value) {

	    return decimalFormat.format(value);
	}
}
