/*
 * Image view whose setImageResource catches OutOfMemoryError instead of letting it crash the app.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.Logger;

/**
 * An ImageView that catches OutOfMemoryError exceptions during setImageResource
 * so that the app doesn't crash.
 */
public class AzimovImageView extends AppCompatImageView {

    public AzimovImageView(Context context) {

        super(context);
    }

    @Override
    public void setImageResource(int resId) {

        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError e) {
            // The error is not rethrown: the call returns normally after requesting garbage
            // collection and logging, so callers cannot tell the load failed.
            System.gc();
            Logger.logInfo("AzimovImageView", "OutOfMemoryError", e);
        }
    }

    public AzimovImageView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }
}
