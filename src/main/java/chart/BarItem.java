package chart;

/** A bar that app.graphics.buffer's renderers lay out: its x slot, its value and its stack parts. */
public interface BarItem {
    float getX();

    float getY();

    /** The values stacked in this bar, or null when it is one value. */
    float[] getStackValues();
}
