/*
 * Orders NamedValue objects by value, largest first, by swapping the operands; equal values or NaN
 * return 0.
 */
package com.android.stock;

import java.util.Comparator;

/**
 * Sort this in descending order
 */
public class DescendingByValueComparator implements Comparator<NamedValue> {

    public int compare(NamedValue a, NamedValue b) {
        return b.getValue() < a.getValue() ? -1 : b.getValue() > a.getValue() ? 1 : 0;
    }
}
