/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

/** A line across the chart at one value, with a label. */
public class LimitLine {

    /** Where the label goes along the line. */
    public enum LimitLabelPosition {
        POS_RIGHT
    }

    private float mLimit;

    private String mLabel = "";

    /** in dp */
    private float mLineWidth = 2f;

    private int mLineColor = Color.rgb(237, 91, 91);

    private int mTextColor = Color.BLACK;

    /** in dp */
    private float mTextSize = 13f;

    private DashPathEffect mDashPathEffect = null;

    private LimitLabelPosition mLabelPosition = LimitLabelPosition.POS_RIGHT;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public int getLineColor() {
        return mLineColor;
    }

    /** Draws the line in pieces of lineLength with gaps of spaceLength (in pixels). */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
    }

    public DashPathEffect getDashPathEffect() {
        return mDashPathEffect;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setLabelPosition(LimitLabelPosition pos) {
        mLabelPosition = pos;
    }

    public LimitLabelPosition getLabelPosition() {
        return mLabelPosition;
    }
}
