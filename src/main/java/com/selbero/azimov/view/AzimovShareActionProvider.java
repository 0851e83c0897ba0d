/*
 * Share action provider that keeps the library's chooser action view but swaps its overflow button
 * image for the app's share icon.
 */
package com.selbero.azimov.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActivityChooserView;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.content.ContextCompat;

import resources.Drawables;

public class AzimovShareActionProvider extends ShareActionProvider {

    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateActionView() {

        // The cast assumes the superclass builds an ActivityChooserView; the annotation silences
        // lint for the restricted setter below.
        ActivityChooserView view = (ActivityChooserView) super
            .onCreateActionView();

        view.setExpandActivityOverflowButtonDrawable(
            ContextCompat.getDrawable(getContext(),
                Drawables.shareIcon));
        return view;
    }

    /**
     * Creates a new instance.
     */
    public AzimovShareActionProvider(Context context) {

        super(context);
    }
}
