/*
 * Map view that is subscribed to the EventBus only while attached to a window and requests a new
 * layout on each MapEvent it receives.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import app.bus.EventBus;
import com.squareup.otto.Subscribe;
import app.map.MapEvent;
import com.google.android.gms.maps.MapView;

/**
 * Map view that requests a new layout when notified of scroll changes.
 */
public class AzimovMapView extends MapView {

    private boolean pendingLayout = false;

    public AzimovMapView(
            Context context,
            AttributeSet attrs
            ) {

        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {

        // Registering on attach and unregistering on detach means a detached map gets no events.
        EventBus.register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        EventBus.unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onScrollChanged(MapEvent event) {

        requestLayout();
    }
}
