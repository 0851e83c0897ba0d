/*
 * Builds its own children in code: a vertical title and subtitle column that takes the free width,
 * then the check box at the end. Setting the title, the check state or the prefix refreshes the
 * content description. User taps refresh it too, once setOnCheckedChangeListener has been called.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title and a subtitle beside a check box. The row's content description reads
 * the description prefix, the title and whether the box is checked.
 */
public class CheckboxRowView extends LinearLayout {

    protected final TextView titleView;
    protected final TextView subtitleView;
    public final CompoundButton checkBox;
    private String descriptionPrefix;

    public CheckboxRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        texts.addView(titleView);
        texts.addView(subtitleView);
        // Width 0 with weight 1 gives the text column all the space the check box leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        checkBox = new CheckBox(context);
        addView(checkBox);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        updateDescription();
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        // A null or empty subtitle hides the view, so the title alone is centred in the row.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
        updateDescription();
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The wrapper is installed even for a null listener, so the description follows taps; it
        // is refreshed before the caller's listener runs.
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            updateDescription();
            if (listener != null) {
                listener.onCheckedChanged(button, isChecked);
            }
        });
    }

    public void setContentDescriptionPrefix(String prefix) {
        descriptionPrefix = prefix;
        updateDescription();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children do not take the parent's enabled state, so the box is disabled explicitly.
        checkBox.setEnabled(enabled);
    }

    protected void updateDescription() {
        // Prefix "Alerts", title "Email" and a checked box give "Alerts Email, on"; with no prefix
        // the result is "Email, on".
        String prefix = descriptionPrefix == null ? "" : descriptionPrefix + " ";
        setContentDescription(prefix + titleView.getText() + ", " + (isChecked() ? "on" : "off"));
    }
}
