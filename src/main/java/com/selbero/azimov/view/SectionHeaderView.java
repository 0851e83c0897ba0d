/*
 * Stacks a bold title over a subtitle in a vertical layout. The subtitle starts gone, and
 * setSubtitle shows it only for non-empty text, so a header without a subtitle takes no extra
 * space.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Heading of a group of rows: a bold title and an optional subtitle under it.
 */
public class SectionHeaderView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;

    public SectionHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTypeface(null, Typeface.BOLD);
        subtitleView = new TextView(context);
        subtitleView.setVisibility(View.GONE);
        addView(titleView);
        addView(subtitleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // Null or empty text hides the line again, so a reused header keeps no gap from an earlier
        // subtitle.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }
}
