/*
 * Builds an Android Location tagged with the provider name "link", or returns null when parsing
 * fails.
 */
package app.extensions;

import android.location.Location;

/**
 * A location from the "lat" and "lng" texts of a link; null when either is missing or not a number.
 */
public final class LocationParser {

    private LocationParser() {
    }

    public static Location parseLocation(String latitude, String longitude) {
        if (latitude == null || longitude == null) {
            return null;
        }
        try {
            Location location = new Location("link");
            // Double.parseDouble accepts surrounding whitespace, so " 1.5 " parses; text such as
            // "abc" throws and gives null.
            location.setLatitude(Double.parseDouble(latitude));
            location.setLongitude(Double.parseDouble(longitude));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
