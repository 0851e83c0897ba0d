package com.selbero.azimov.view;

import android.content.Context;

import app.util.CustomFontManager;

/**
 * View that applies the custom font when not in edit mode.
 */
public class ThemedTextView extends androidx.appcompat.widget.AppCompatRadioButton {

    public ThemedTextView(final Context context) {
        super(context);
        registerTheme(context);
    }

    private void registerTheme(final Context context) {
        // The custom font is not applied in the layout editor preview.
        if (!isInEditMode()) {
            CustomFontManager.getInstance(context).applyCustomFont(this);
        }
    }

}
