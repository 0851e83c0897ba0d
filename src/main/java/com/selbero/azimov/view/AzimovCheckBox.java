/*
 * Checkbox that asks CustomFontManager to apply the custom font in both constructors, except in
 * the layout editor preview.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.util.CustomFontManager;

public class AzimovCheckBox extends AppCompatCheckBox {

    public AzimovCheckBox(Context context) {

        super(context);
        injectDependencies(context);
    }

    /**
     * Runs after super in each constructor, so the view is fully built before the font is applied.
     */
    private void injectDependencies(Context context) {

        if (!isInEditMode()) {
            // apply the custom font if available.
            CustomFontManager.getInstance(context)
                .applyCustomFont(this);
        }
    }

    public AzimovCheckBox(Context context, AttributeSet attrs) {

        super(context, attrs);
        injectDependencies(context);
    }
}
