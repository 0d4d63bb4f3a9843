/*
 * Stand-in for MPAndroidChart 2.0.x, which no registry serves here. Written from the app's calls:
 * only the classes and members the app uses, plus what drawing them plainly needs.
 */
package com.github.mikephil.charting.utils;

/** Turns a value into the text drawn for it. */
public interface ValueFormatter {

    String getFormattedValue(float value);
}
