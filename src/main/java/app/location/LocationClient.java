/*
 * Exposes location lookups by delegating to the inherited fetcher; it keeps a context-only
 * constructor and offers getLocation as requestLocation.
 */
package app.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import io.reactivex.Observable;

import app.location2.LocationFetcher;

/**
 * The maps' one-shot location lookup: LocationFetcher under the name the map screens use.
 */
public class LocationClient extends LocationFetcher {

    public LocationClient(Context context) {
        super(context);
    }

    /** At most one location; asks for the permission with the rationale when needed. */
    public Observable<Location> requestLocation(Activity activity, String rationale) {
        // The observable comes straight from getLocation, so its threading and its errors are
        // those of that method.
        return getLocation(activity, rationale);
    }
}
