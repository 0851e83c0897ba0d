package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/**
 * A checkable frame layout.
 * <p></p>
 * The CHECKED drawable state will be applied to the current set of states if the
 * CheckableFrameLayout is currently checked.
 */
public class CheckableFrameLayout extends FrameLayout implements Checkable {

    //the set of drawable states to merge when the frame is checked.
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    //whether the frame is currently checked.
    private boolean checked;

    public CheckableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One slot is reserved so mergeDrawableStates has room for state_checked.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        //add one extra state to account for the CHECKED state in the drawable states that are returned.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        //if the frame is checked, then merge the CHECKED_STATE_SET into the current set of drawable states.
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
