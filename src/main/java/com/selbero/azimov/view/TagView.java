/*
 * Lays out a tag's text in a padded horizontal chip and routes a tap to the tag list for the tag's
 * value. The constructor calls styleTag and getTagText, which subclasses may override, so those
 * overrides run before the subclass's own fields are set. updateEllipse lets a subclass show the
 * text again later. addIcon appends a 16 dp close image after the text.
 */
package com.selbero.azimov.view;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import analytics.Nav;
import app.adapter.RowItem;
import app.util.ActionRouter;
import app.util.AppUtils;

/**
 * A tag shown as a chip: its text, and a tap opens the list of items with that tag
 * ("/tags_list" for the tag's serial).
 */
public class TagView extends LinearLayout {
    protected final RowItem item;
    protected final Nav nav;
    private final TextView textView;

    public TagView(RowItem item, Nav nav, ViewGroup container) {
        // Without a container the chip uses the application context, so it can be built before it
        // has a parent.
        super(container != null ? container.getContext() : com.selbero.azimov.Controller.getAppContext());
        this.item = item;
        this.nav = nav;
        setOrientation(HORIZONTAL);
        textView = new TextView(getContext());
        addView(textView);
        styleTag();
        textView.setText(getTagText());
        setOnClickListener(v -> openTagList());
    }

    protected void styleTag() {
        int pad = AppUtils.dpToPx(4);
        // With 4 dp as the unit, the chip gets 8 dp at the sides and 4 dp above and below.
        setPadding(pad * 2, pad, pad * 2, pad);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    protected String getTagText() {
        // Uses the label when there is one, and otherwise the raw value.
        return item.getLabel() != null ? item.getLabel() : item.getValue();
    }

    protected void openTagList() {
        Nav list = new Nav("/tags_list");
        // The tag's value, not its label, is sent as the serial.
        list.setSerial(item.getValue());
        ActionRouter.routeDefault(list);
    }

    /** Shows the text again once what getTagText reads has changed (EllipseTagView's size). */
    protected void updateEllipse() {
        textView.setText(getTagText());
    }

    /** Adds a remove mark after the text (for chips of a selection). */
    public void addIcon() {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(icon, new LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16)));
    }

    public android.view.View getView() {
        return this;
    }
}
