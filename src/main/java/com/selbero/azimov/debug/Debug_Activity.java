package com.selbero.azimov.debug;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import resources.Layouts;

/**
 * Activity hosting the debug screen.
 */

public class Debug_Activity extends FragmentActivity {

    /**
     * The base onCreate must run before the content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Main debug layout.
        setContentView(Layouts.debugActivity);
    }
}
