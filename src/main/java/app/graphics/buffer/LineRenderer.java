/*
 * Turns a list of bars into rectangles, each stored as four floats in the inherited array: two x
 * edges and two y values. layoutBars writes through addVertices, and rewinds position at the end.
 * It writes one rectangle per bar, or one per stack value when stacking is on and the bar has
 * stack values. setLineWidth, setBarOffset and setCentered change the next layout.
 */
package app.graphics.buffer;

import java.util.List;

import chart.BarItem;

public class LineRenderer extends AbstractVertexBuffer<BarItem> {
    protected float spacing;
    protected int barCount;
    protected boolean stacked;
    protected float lineWidth = 0.0f;
    protected int barOffset = 0;
    protected boolean centered = false;

    public LineRenderer(int maxPoints, float spacing, int count, boolean stacked) {
        super(maxPoints);
        this.spacing = spacing;
        this.barCount = count;
        this.stacked = stacked;
    }

    // Appends four values at the current position and advances it.
    protected void addVertices(float x1, float y1, float x2, float y2) {
        // Needs four free slots from position; otherwise the array write throws
        // ArrayIndexOutOfBoundsException.
        float[] buffer = this.vertices;
        int i = this.position;
        this.position = i + 1;
        buffer[i] = x1;
        int i2 = this.position;
        this.position = i2 + 1;
        buffer[i2] = y1;
        int i3 = this.position;
        this.position = i3 + 1;
        buffer[i3] = x2;
        int i4 = this.position;
        this.position = i4 + 1;
        buffer[i4] = y2;
    }

    public void layoutBars(List<BarItem> bars) {
        // scaleX limits how many bars are laid out: with 10 bars and scaleX 0.55, max is 5.5, so
        // indices 0 to 5, six bars, are written.
        float max = bars.size() * this.scaleX;
        int barSpace = this.barCount - 1;
        float lineSpace = this.lineWidth / 2.0f;
        float halfSpacing = this.spacing / 2.0f;
        for (int barIndex = 0; barIndex < max; barIndex++) {
            BarItem bar = bars.get(barIndex);
            // Centre of the bar is its x plus barIndex*(barCount-1), barOffset, barIndex spacings
            // and half a spacing; x 2, index 1, barCount 3, offset 0 and spacing 0.2 give
            // 2+2+0+0.2+0.1 = 4.3.
            float midPoint = (bar.getX() + (barIndex * barSpace)) + this.barOffset + (this.spacing * barIndex) + halfSpacing;
            float v = bar.getY();
            float[] sv = bar.getStackValues();
            if (this.centered) {
                if (this.stacked && sv != null) {
                    float accumulated = bar.getY();
                    // Each pass subtracts and then re-adds the stack value, so nextY is the
                    // running total before that value: y 5 with stack {2, 3} gives tops 5 then 3,
                    // and each rectangle reaches down to 0.
                    for (int i = 0; i < sv.length; i++) {
                        accumulated -= sv[i];
                        float nextY = accumulated + sv[i];
                        // Width is 1 minus the line width: midpoint 4.3 with lineWidth 0.2 gives
                        // edges 3.9 and 4.7.
                        float upper = midPoint - 0.5f;
                        float x1 = upper + lineSpace;
                        float lower = midPoint + 0.5f;
                        float x2 = lower - lineSpace;
                        float y1 = nextY >= 0.0f ? nextY : 0.0f;
                        float y2 = nextY <= 0.0f ? nextY : 0.0f;
                        // Only the non-zero side is scaled, so scaleY stretches the bar away from
                        // 0; a value of 0 leaves both ends at 0.
                        if (y1 > 0.0f) {
                            y1 *= this.scaleY;
                        } else {
                            y2 *= this.scaleY;
                        }
                        // Centered layouts write the lower value first, as (x1, lower, x2, upper);
                        // the uncentered branches write the upper value first.
                        addVertices(x1, y2, x2, y1);
                    }
                } else {
                    float upper2 = midPoint - 0.5f;
                    float x12 = upper2 + lineSpace;
                    float lower2 = midPoint + 0.5f;
                    float x22 = lower2 - lineSpace;
                    float y12 = v >= 0.0f ? v : 0.0f;
                    float y22 = v <= 0.0f ? v : 0.0f;
                    if (y12 > 0.0f) {
                        y12 *= this.scaleY;
                    } else {
                        y22 *= this.scaleY;
                    }
                    addVertices(x12, y22, x22, y12);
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
                    addVertices(x13, y13, x23, y23);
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
                addVertices(x14, y14, x24, y24);
            }
        }
        // Rewinding leaves position at 0, so the number of floats written is not kept, and the
        // next layout overwrites from the start.
        reset();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setBarOffset(int barOffset) {
        this.barOffset = barOffset;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }
}
