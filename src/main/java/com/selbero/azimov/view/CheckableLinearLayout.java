package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A checkable linear layout.
 * <p></p>
 * The CHECKED drawable state will be applied to the current set of states if the
 * CheckableLinearLayout is currently checked.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

    //the set of drawable states to merge when the layout is checked.
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    //whether the layout is currently checked.
    private boolean checked;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One slot is reserved so mergeDrawableStates has room for state_checked.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        //add one extra state to account for the CHECKED state in the drawable states that are returned.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        //if the layout is checked, then merge the CHECKED_STATE_SET into the current set of drawable states.
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public boolean isChecked() {

        return checked;
    }

    /**
     * Returning early when the state is unchanged avoids needless drawable refreshes.
     */
    @Override
    public void setChecked(boolean flag) {


        //if the checked state hasn't changed, return
        if (this.checked == flag) {
            return;
        }

        this.checked = flag;

        //force a refresh of the drawable states.
        refreshDrawableState();
    }

    @Override
    public void toggle() {

        setChecked(!checked);
    }
}
