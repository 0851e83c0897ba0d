/*
 * Builds its layout in code as one FrameLayout and puts the list fragment, taken from the
 * MultiEventComponent of ProductCore, into it.
 */
package com.pritelor.multievent.view;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.core.model.ProductCore;

import app.multievent.di.MultiEventComponent;

/**
 * The multi-event picker: shows the event list (MultiEventComponent.createListFragment()) on its own
 * (AppConfig's default multi-event picker activity).
 */
public class MEGActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // Fragment transactions place fragments by container id, so the code-built container needs
        // one.
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        // Only a first creation adds the fragment; on recreation the saved fragment state is left
        // to the FragmentManager, so a second list is not added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), ProductCore.getInstance().getComponent(MultiEventComponent.class).createListFragment())
                    .commit();
        }
    }
}
