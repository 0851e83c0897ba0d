// Stand-in for MPAndroidChart (not on Maven Central): only what app/adapter2/PollAdapter.java calls.
package com.github.mikephil.charting.data;

/** One bar: its value and the index of its x label. */
public class BarEntry {
    private final float value;
    private final int xIndex;

    public BarEntry(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return value;
    }

    public int getXIndex() {
        return xIndex;
    }
}
