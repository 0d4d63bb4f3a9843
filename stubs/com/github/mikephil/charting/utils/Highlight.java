/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.utils;

/** A selected value: its x-index and the index of its data set. */
public class Highlight {

    private int mXIndex;

    private int mDataSetIndex;

    public Highlight(int x, int dataSet) {
        mXIndex = x;
        mDataSetIndex = dataSet;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
