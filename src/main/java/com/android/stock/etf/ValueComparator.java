/*
 * Orders NamedValue items ascending by getValue(), returning zero when values are equal.
 */
package com.android.stock.etf;

import com.android.stock.NamedValue;

import java.util.Comparator;

class ValueComparator implements Comparator<NamedValue> {

	@Override
	public int compare(NamedValue arg0, NamedValue arg1) {

		if(arg0.getValue() < arg1.getValue())
			return -1;
		else if (arg0.getValue() > arg1.getValue())
			return 1;
		else return 0;
	}
}
