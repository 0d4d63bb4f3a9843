/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The x-axis labels and the data sets of one chart, with the style of the value texts. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected List<String> mXVals;

    protected List<T> mDataSets;

    /** null: values are drawn with a plain number format */
    protected ValueFormatter mValueFormatter;

    protected int mValueTextColor = Color.BLACK;

    /** in dp */
    protected float mValueTextSize = 10f;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals != null ? xVals : new ArrayList<String>();
        mDataSets = dataSets != null ? dataSets : new ArrayList<T>();
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public T getDataSetByIndex(int index) {
        if (index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }
}
