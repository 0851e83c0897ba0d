/*
 * Edit text that takes the custom font from CustomFontManager at construction, but only when
 * AppConfig enables custom fonts for edit texts.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.config2.AppConfig;
import app.util.CustomFontManager;

public class AzimovEditText extends AppCompatEditText {

    public AzimovEditText(Context context) {

        super(context);
        injectDependencies(context);
    }

    private void injectDependencies(Context context) {

        // Both edit mode and a false config flag leave the platform font in place.
        if (!isInEditMode() && AppConfig.isEdittextUseCustomFont()) {
            // apply the custom font if available.
            CustomFontManager.getInstance(context)
                .applyCustomFont(this);
        }
    }

    public AzimovEditText(Context context, AttributeSet attrs) {

        super(context, attrs);
        injectDependencies(context);
    }
}
