/*
 * Overrides layoutBars with the same bar selection, centre, width, stacking and scaling as
 * LineRenderer. It writes each rectangle with the values in the first and third slots and the
 * edges in the second and fourth.
 */
package app.graphics.buffer;

import java.util.List;

import chart.BarItem;

// Same layout as LineRenderer, with the values placed on the x axis.
public class ReversedLineRenderer extends LineRenderer {
    @Override
    public void layoutBars(List<BarItem> bars) {
        // As in the parent, only the first bars.size()*scaleX bars, rounded up, are laid out.
        float max = bars.size() * this.scaleX;
        int barSpace = this.barCount - 1;
        float lineSpace = this.lineWidth / 2.0f;
        float halfSpacing = this.spacing / 2.0f;
        for (int barIndex = 0; barIndex < max; barIndex++) {
            BarItem bar = bars.get(barIndex);
            float midPoint = (bar.getX() + (barIndex * barSpace)) + this.barOffset + (this.spacing * barIndex) + halfSpacing;
            float v = bar.getY();
            float[] sv = bar.getStackValues();
            if (this.centered) {
                if (this.stacked && sv != null) {
                    float accumulated = bar.getY();
                    // Each stack value gives its own rectangle from 0 to the running total, as in
                    // the parent.
                    for (int i = 0; i < sv.length; i++) {
                        accumulated -= sv[i];
                        float nextY = accumulated + sv[i];
                        float upper = midPoint - 0.5f;
                        float x1 = upper + lineSpace;
                        float lower = midPoint + 0.5f;
                        float x2 = lower - lineSpace;
                        float y1 = nextY >= 0.0f ? nextY : 0.0f;
                        float y2 = nextY <= 0.0f ? nextY : 0.0f;
                        // Testing the negative side first gives the same result as the parent's
                        // test: positive values scale the upper end, negative values the lower
                        // end, and 0 stays 0.
                        if (y2 < 0.0f) {
                            y2 *= this.scaleY;
                        } else {
                            y1 *= this.scaleY;
                        }
                        // Centered output is (upper value, right edge, lower value, left edge).
                        addVertices(y1, x2, y2, x1);
                    }
                } else {
                    float upper2 = midPoint - 0.5f;
                    float x12 = upper2 + lineSpace;
                    float lower2 = midPoint + 0.5f;
                    float x22 = lower2 - lineSpace;
                    float y12 = v >= 0.0f ? v : 0.0f;
                    float y22 = v <= 0.0f ? v : 0.0f;
                    if (y22 < 0.0f) {
                        y22 *= this.scaleY;
                    } else {
                        y12 *= this.scaleY;
                    }
                    addVertices(y12, x22, y22, x12);
                }
            } else if (this.stacked && sv != null) {
                float accumulated2 = bar.getY();
                for (int i2 = 0; i2 < sv.length; i2++) {
                    accumulated2 -= sv[i2];
                    float nextY2 = accumulated2 + sv[i2];
                    float upper3 = midPoint - 0.5f;
                    float x13 = upper3 + lineSpace;
                    float lower3 = midPoint + 0.5f;
                    float x23 = lower3 - lineSpace;
                    float y13 = nextY2 >= 0.0f ? nextY2 : 0.0f;
                    float y23 = nextY2 <= 0.0f ? nextY2 : 0.0f;
                    if (y13 > 0.0f) {
                        y13 *= this.scaleY;
                    } else {
                        y23 *= this.scaleY;
                    }
                    // Uncentered output is (lower value, right edge, upper value, left edge).
                    addVertices(y23, x23, y13, x13);
                }
            } else {
                float upper4 = midPoint - 0.5f;
                float x14 = upper4 + lineSpace;
                float lower4 = midPoint + 0.5f;
                float x24 = lower4 - lineSpace;
                float y14 = v >= 0.0f ? v : 0.0f;
                float y24 = v <= 0.0f ? v : 0.0f;
                if (y14 > 0.0f) {
                    y14 *= this.scaleY;
                } else {
                    y24 *= this.scaleY;
                }
                // For v 4, scaleY 0.5, midpoint 4.3 and lineWidth 0.2, this writes (0, 4.7, 2,
                // 3.9).
                addVertices(y24, x24, y14, x14);
            }
        }
        // Rewinds to 0 as in the parent, ready for the next layout.
        reset();
    }

    /**
     * Passes array size, spacing, bar count and stacking straight to LineRenderer.
     */
    public ReversedLineRenderer(int maxPoints, float spacing, int count, boolean stacked) {
        super(maxPoints, spacing, count, stacked);
    }
}
