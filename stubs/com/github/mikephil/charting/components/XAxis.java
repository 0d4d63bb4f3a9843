/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.components;

/** The axis of the x-labels. */
public class XAxis extends AxisBase {

    /** Where the x-labels go; the stand-in draws them on the bottom side for both. */
    public enum XAxisPosition {
        BOTTOM, BOTH_SIDED
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
