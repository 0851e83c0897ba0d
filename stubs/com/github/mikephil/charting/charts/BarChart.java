// Stand-in for MPAndroidChart (not on Maven Central): only what app/adapter2/PollAdapter.java
// calls. It draws plain grouped bars with their value labels; no animation, touch or axes drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description;
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored only: onDraw never draws the description, which MPAndroidChart shows on the chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The legend is never drawn, whatever its setting, whereas MPAndroidChart draws it.
     */
    public Legend getLegend() {
        return legend;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** The stand-in shows the bars at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without data, where MPAndroidChart draws its no-data text instead.
        if (data == null || data.getDataSets().isEmpty() || data.getXLabels().isEmpty()) return;
        float max = Float.isNaN(axisLeft.getAxisMaximum()) ? 1f : axisLeft.getAxisMaximum();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) max = Math.max(max, entry.getVal());
        }
        int groups = data.getXLabels().size();
        int sets = data.getDataSets().size();
        float groupWidth = (float) getWidth() / groups;
        float barWidth = groupWidth * 0.8f / sets;
        float labelSpace = 24 * getResources().getDisplayMetrics().density;
        float height = getHeight() - labelSpace;
        paint.setTextSize(labelSpace / 2);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = data.getDataSets().get(s);
            for (BarEntry entry : set.getEntries()) {
                float left = entry.getXIndex() * groupWidth + groupWidth * 0.1f + s * barWidth;
                float top = labelSpace + height - height * entry.getVal() / max;
                paint.setColor(set.getColor());
                canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
                if (set.getValueFormatter() != null) {
                    paint.setColor(0xFF000000);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getVal()), left, top - 4, paint);
                }
            }
        }
    }
}
