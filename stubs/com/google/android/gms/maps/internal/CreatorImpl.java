package com.google.android.gms.maps.internal;

import android.os.Binder;

/**
 * Stand-in for the entry point of the map renderer in Google Play services, the class that play-services-maps loads
 * from their context: the renderer of stubs/maps (MapRenderer.creator()).
 */
public class CreatorImpl extends Binder {
    public CreatorImpl() {
        attachInterface(maps.MapRenderer.creator(), "com.google.android.gms.maps.internal.ICreator");
    }
}
