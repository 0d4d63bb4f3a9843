/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.components;

/** A value axis: its range starts at zero or not, with room above and below the values. */
public class YAxis extends AxisBase {

    private boolean mStartAtZero = true;

    private int mLabelCount = 6;

    /** room above the highest value, in percent of the value range */
    private float mSpacePercentTop = 10f;

    /** room below the lowest value, in percent of the value range */
    private float mSpacePercentBottom = 10f;

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    public boolean isStartAtZeroEnabled() {
        return mStartAtZero;
    }

    public void setLabelCount(int count) {
        mLabelCount = count;
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public float getSpaceTop() {
        return mSpacePercentTop;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    public float getSpaceBottom() {
        return mSpacePercentBottom;
    }
}
