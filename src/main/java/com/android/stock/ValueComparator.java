/*
 * Orders map keys by their Double values, ascending or descending by a flag; a key that is missing
 * from the map, or whose value is not a Double, throws.
 */
package com.android.stock;

import java.util.Comparator;
import java.util.Map;

class ValueComparator implements Comparator<Object> {

	Map<?, ?> base;
	boolean isASCOrder = true;

	public ValueComparator(Map<?, ?> base, boolean isASC) {
		this.base = base;
		isASCOrder = isASC;
	}

	// Note: this comparator imposes orderings that are inconsistent with
	// equals.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public int compare(Object a, Object b) {
		if (isASCOrder) {
			if (((Double) base.get(a)) > ((Double) base.get(b))) {
				return 1;
			} else if (((Double) base.get(a)) == ((Double) base.get(b))) {
				return 0;
			} else {
				return -1;
			}
		} else {
			// Descending mode flips only the first test, so the larger value sorts first.
			if (((Double) base.get(a)) < ((Double) base.get(b))) {
				return 1;
			} else if (((Double) base.get(a)) == ((Double) base.get(b))) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
