/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with the colors they are drawn in. */
public abstract class DataSet<T extends Entry> {

    protected List<T> mYVals;

    protected String mLabel;

    protected List<Integer> mColors = new ArrayList<Integer>();

    public DataSet(List<T> yVals, String label) {
        mYVals = yVals != null ? yVals : new ArrayList<T>();
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    /** Returns the first entry at the given x-index, or null. */
    public T getEntryForXIndex(int xIndex) {
        for (T e : mYVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    public void setColor(int color) {
        mColors = new ArrayList<Integer>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setColors(int[] colors) {
        mColors = new ArrayList<Integer>();
        for (int color : colors) {
            mColors.add(color);
        }
    }

    /** The color of the entry at the given position; the colors repeat when there are fewer. */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }
}
