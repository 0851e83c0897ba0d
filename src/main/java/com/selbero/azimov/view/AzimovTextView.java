package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.CustomFontManager;

/**
 * Text view that uses a custom font.
 * <p ></p>
 * In addition, it is also checkable, which means that the drawable states with STATE_CHECKED will be
 * applied when the view is checked.
 */
public class AzimovTextView extends AppCompatTextView implements Checkable {

    //drawable state set to apply when checked.
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    //whether the text view is currently checked.
    private boolean checked;

    public AzimovTextView(Context context) {

        super(context);
        injectDependencies(context);
    }

    private void injectDependencies(Context context) {

        if (!isInEditMode()) {
            // apply the custom font if available.
            CustomFontManager.getInstance(context)
                .applyCustomFont(this);
        }
    }

    public AzimovTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        injectDependencies(context);
    }

    public AzimovTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        injectDependencies(context);
    }

    /**
     * This constructor does not call injectDependencies; setTypeface with the style applies the
     * custom font instead.
     */
    public AzimovTextView(Context context, int textStyle) {
        super(context);
        setTypeface(null, textStyle);
    }

    /**
     * One slot is reserved so mergeDrawableStates has room for state_checked without reallocating
     * the array.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        //add one extra state to account for the CHECKED state in the drawable states that are returned.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        //if the text view is checked, then merge the CHECKED_STATE_SET into the current set of drawable states.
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
    public void setChecked(boolean checked) {

        //if the checked state hasn't changed, return
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;

        //force a refresh of the drawable states.
        refreshDrawableState();
    }

    /**
     * The font manager gets the first chance to supply a typeface for the style. The given
     * typeface is used only in edit mode or when the manager applies nothing.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {

        if (isInEditMode()) {
            // in the edit mode.
            super.setTypeface(tf, style);

        } else {
            // apply the typeface for the style.
            boolean applied = CustomFontManager.getInstance(getContext()).applyTypefaceForStyle(this, style, true);

            if (!applied) {
                // super call.
                super.setTypeface(tf, style);
            }
        }
    }

    @Override
    public void toggle() {

        setChecked(!checked);
    }
}
