/*
 * Sets no layout of its own and puts the intro fragment straight into the window's content view.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.content.Intro.IntroPage;
import app.dialog.action.IntroFragment;

/**
 * The start-up intro that com.selbero.azimov.Loader opens for a result: shows the STARTUP intro
 * pages; IntroFragment sets the result and finishes this activity when the intro is done.
 */
public class LoaderIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation, so a recreated activity keeps the restored intro instead
        // of starting it again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, IntroFragment.newInstance(IntroPage.STARTUP))
                    .commit();
        }
    }
}
