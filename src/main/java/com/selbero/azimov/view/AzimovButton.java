/*
 * Applies the app's custom font to a button at construction, through CustomFontManager; each of
 * the four constructors ends in injectDependencies, which skips the manager in the layout editor.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.CustomFontManager;

/**
 * Button that uses the Font Manager to apply a custom font if available.
 */
public class AzimovButton extends AppCompatButton {

    public AzimovButton(Context context) {

        super(context);
        injectDependencies(context);
    }

    /**
     * Edit mode is the layout preview, where the manager is not called and the platform font
     * stays.
     */
    private void injectDependencies(Context context) {

        if (!isInEditMode()) {
            // apply the custom font if available.
            CustomFontManager.getInstance(context)
                .applyCustomFont(this);
        }
    }

    public AzimovButton(Context context, Typeface typeface) {

        super(context);
        // The typeface is set before injectDependencies, so any font the manager applies is set
        // after it.
        setTypeface(typeface);
        injectDependencies(context);
    }

    public AzimovButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        injectDependencies(context);
    }

    public AzimovButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        injectDependencies(context);
    }
}
