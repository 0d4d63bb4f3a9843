/*
 * Orders NamedValue objects by value, smallest first; equal values, or any comparison involving
 * NaN, return 0.
 */
package com.android.stock;

import java.util.Comparator;

/**
 * Sort this in ascending order
 */
public class AscendingByValueComparator implements Comparator<NamedValue> {

    public int compare(NamedValue a, NamedValue b) {
        return a.getValue() < b.getValue() ? -1 : a.getValue() > b.getValue() ? 1 : 0;
    }
}
