/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.components;

/** The list of colors and labels drawn with the chart. */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        RIGHT_OF_CHART_INSIDE, BELOW_CHART_LEFT, BELOW_CHART_CENTER
    }

    public enum LegendForm {
        SQUARE
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;

    private LegendForm mShape = LegendForm.SQUARE;

    /** in dp */
    private float mFormSize = 8f;

    /** in dp */
    private float mXEntrySpace = 6f;

    /** in dp */
    private float mYEntrySpace = 0f;

    public void setPosition(LegendPosition pos) {
        mPosition = pos;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public LegendForm getForm() {
        return mShape;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }
}
