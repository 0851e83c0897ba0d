/*
 * Rebuilds its children on each populate call, asking the ItemViewFactory for each row and
 * divider. The caller decides how many rows to hide, and getThreshold exposes THRESHOLD for that
 * choice.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.adapter.ItemViewFactory;

/**
 * A short list laid out in place (inside a scrolling details screen): populate shows the rows
 * after the first hiddenCount ones, divided by the factory's dividers; a "show more" row in front
 * brings the hidden ones back.
 */
public class ExpandableItemsView extends LinearLayout {
    /** The fewest rows shown when rows are hidden. */
    private static final int THRESHOLD = 3;

    private ItemViewFactory viewCreator;

    public ExpandableItemsView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setViewCreator(ItemViewFactory viewCreator) {
        this.viewCreator = viewCreator;
    }

    public int getThreshold() {
        return THRESHOLD;
    }

    public void populate(int hiddenCount, int itemCount) {
        // Clearing first lets populate run again, as the show-more click does, without stacking
        // rows.
        removeAllViews();
        if (hiddenCount > 0) {
            Button more = new Button(getContext());
            more.setText("+" + hiddenCount);
            // The click repopulates with nothing hidden and with the itemCount captured from this
            // call.
            more.setOnClickListener(v -> populate(0, itemCount));
            addView(more);
        }
        // Positions start at hiddenCount: populate(2, 5) gives a "+2" button, then rows 2, 3 and 4
        // with dividers between them. The factory must be set before any row is made.
        for (int position = hiddenCount; position < itemCount; position++) {
            if (position > hiddenCount) {
                addView(viewCreator.createDividerView());
            }
            addView(viewCreator.createItemView(position, this));
        }
    }
}
