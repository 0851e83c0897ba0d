/*
 * A scroll view whose height can be capped; once a cap is set, onMeasure measures against it
 * instead of the parent's height.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import app.util.AppUtils;

public class MaxHeightScrollView extends ScrollView {

    /**
     * -1 means no cap, and the parent's height spec passes through unchanged.
     */
    private int maxHeightPx = -1;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = maxHeightPx > -1
                ? View.MeasureSpec.makeMeasureSpec(maxHeightPx, View.MeasureSpec.AT_MOST)
                : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This overload takes dp and converts it, while the double overload takes pixels and truncates
     * them, so 200 and 200.0 give different caps.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeightPx = AppUtils.dpToPx(maxHeight);
    }

    public void setMaxHeight(double maxHeight) {
        this.maxHeightPx = (int) maxHeight;
    }

}
