/*
 * Row that hides the inherited checkbox, uses one from its own inflated layout instead, and
 * toggles it when the whole row is clicked. The checked-state accessors and the change-listener
 * hook are redirected to that checkbox, and updateDescription runs on each change. A click
 * listener set from outside is held and called after the toggle, so it does not replace the
 * toggle.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.util.AppUtils;

/**
 * A view with a row layout and a checkbox that shows a description
 */
public class CheckableRowView extends CheckboxRowView {

    private CompoundButton checkBox2;
    /**
     * External click listener, called after the row's own toggle; when it is null, only the toggle
     * runs.
     */
    private OnClickListener clickListener2;

    /**
     * Constructor.
     */
    public CheckableRowView(final Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater inf = LayoutInflater.from(getContext());
        View rootView = inf.inflate(ResourceIds.checkableRow, this, true);

        int pad = AppUtils.dpToPx(8);
        rootView.setPadding(pad, pad, pad, pad);

        int defaultColor = ContextCompat.getColor(getContext(), ResourceIdsOne.rowBackgroundColor);

        rootView.setBackgroundColor(defaultColor);

        // The parent's checkbox is hidden so only the layout's checkbox is shown.
        checkBox.setVisibility(View.GONE);
        checkBox2 = (CompoundButton) rootView.findViewById(ResourceIds2.checkBox);
        // The inner checkbox takes no clicks or focus itself, so touches reach the row and every
        // toggle goes through the row's click handler.
        checkBox2.setClickable(false);
        checkBox2.setFocusable(false);

        this.setClickable(true);
        // Calls the superclass setter directly because this class overrides setOnClickListener to
        // store the listener instead.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox2.setChecked(!checkBox2.isChecked());

                if (clickListener2 != null) {
                    clickListener2.onClick(view);
                }
            }
        });
    }

    @Override
    public void setChecked(boolean isChecked) {
        checkBox2.setChecked(isChecked);
        // Refreshes the description here too, so it follows the state even when no change listener
        // has been set.
        updateDescription();
    }

    @Override
    public boolean isChecked() {
        return checkBox2.isChecked();
    }

    @Override
    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Wraps the given listener so the description is updated first; a null listener still gets
        // the description updates.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                updateDescription();
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        clickListener2 = l;
    }
}
