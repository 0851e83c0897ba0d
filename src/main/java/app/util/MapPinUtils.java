/*
 * Opens a UserLocationStore for each pin insert or delete and closes it straight after.
 * isImagePath judges a region key by its extension.
 */
package app.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import app.content.UserLocationStore;

/**
 * The attendee's own map pins (UserLocationStore), and whether a map region is a plain image.
 */
public final class MapPinUtils {

    private MapPinUtils() {
    }

    /** Returns the new pin's id. */
    public static long savePin(Context context, String title, LatLng position, String iconResource) {
        UserLocationStore store = new UserLocationStore();
        store.openDatabase(context);
        // Latitude and longitude are stored as Double.toString text, so 48.1 is stored as "48.1".
        long id = store.insertUserLocation(title, Double.toString(position.latitude), Double.toString(position.longitude), iconResource);
        store.closeDatabase();
        return id;
    }

    public static void deletePin(Context context, long id) {
        UserLocationStore store = new UserLocationStore();
        store.openDatabase(context);
        store.deleteUserLocation(id);
        store.closeDatabase();
    }

    /** A region given as a picture (a static map image) rather than a tile package. */
    public static boolean isImagePath(String regionKey) {
        // Lowercasing with Locale.US lets "MAP.PNG" match. A null key throws.
        String key = regionKey.toLowerCase(Locale.US);
        return key.endsWith(".png") || key.endsWith(".jpg") || key.endsWith(".jpeg") || key.endsWith(".gif");
    }
}
