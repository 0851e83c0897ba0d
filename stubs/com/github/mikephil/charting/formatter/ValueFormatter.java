// Stand-in for MPAndroidChart (not on Maven Central): only what app/adapter2/PollAdapter.java calls.
package com.github.mikephil.charting.formatter;

/** Turns a chart value into its label. */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
