// Stand-in for MPAndroidChart (not on Maven Central): only what app/adapter2/PollAdapter.java calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the series of a bar chart. */
public class BarData {
    private final List<String> xLabels;
    private final List<BarDataSet> dataSets;

    public BarData(List<String> xLabels, List<BarDataSet> dataSets) {
        this.xLabels = xLabels;
        this.dataSets = dataSets;
    }

    public List<String> getXLabels() {
        return xLabels;
    }

    public List<BarDataSet> getDataSets() {
        return dataSets;
    }
}
