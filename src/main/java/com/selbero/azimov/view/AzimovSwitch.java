/*
 * Switch that asks CustomFontManager to apply the custom font when built from XML, skipped in the
 * layout editor preview.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import app.util.CustomFontManager;

public class AzimovSwitch extends SwitchCompat {

    public AzimovSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }

    private void injectDependencies(Context context) {

        // Edit mode is the layout preview, where the manager is not used.
        if (!isInEditMode()) {
            // apply the custom font if available.
            CustomFontManager.getInstance(context)
                .applyCustomFont(this);
        }
    }
}
