// Stand-in for MPAndroidChart (not on Maven Central): only what app/adapter2/PollAdapter.java calls.
package com.github.mikephil.charting.components;

/** The value axis of a bar chart. */
public class YAxis extends AxisBase {
}
