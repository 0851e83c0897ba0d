// Stand-in for MPAndroidChart (not on Maven Central): only what app/adapter2/PollAdapter.java calls.
package com.github.mikephil.charting.components;

/** The chart's legend; the stand-in only remembers whether it is shown. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
