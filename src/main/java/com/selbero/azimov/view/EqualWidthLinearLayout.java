/*
 * Linear layout that, after the normal measure pass, spreads any unused content width evenly
 * across its children by measuring each again at an exact, wider width.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Linear layout that makes child views the same width within a container
 */
public class EqualWidthLinearLayout extends LinearLayout {
    public EqualWidthLinearLayout(final Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int count = this.getChildCount();

        if (count > 0) {
            int width = 0;

            // sum child widths
            for (int i = 0; i < count; i++) {
                final View child = this.getChildAt(i);
                if (child != null) {
                    // Null children add nothing to the sum.
                    width += child.getMeasuredWidth();
                }
            }

            // If the full width is greater than the measured width, divide the extra across the children
            final int contentWidth = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
            // Extra width is handed out only when the children fall short of the content width;
            // otherwise the first measure stands.
            if (contentWidth > width) {
                // Integer division drops the remainder; for example, 100 spare pixels over 3
                // children gives 33 each and leaves 1 pixel unused.
                final int extraWidthPerChild = (contentWidth - width) / count;
                for (int i = 0; i < count; i++) {
                    final View child = this.getChildAt(i);

                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    // Built from the parent's height spec, its vertical padding and the child's
                    // layout height, and passed as the child's height spec below.
                    final int widthspec = getChildMeasureSpec(heightMeasureSpec,
                            this.getPaddingTop() + this.getPaddingBottom(),
                            lp.height);
                    // Each child is measured again at exactly its previous measured width plus its
                    // share.
                    child.measure(
                            MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + extraWidthPerChild,
                                    MeasureSpec.EXACTLY),
                            widthspec);
                }
            }
        }
    }
}
