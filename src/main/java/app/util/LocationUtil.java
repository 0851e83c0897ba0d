package app.util;

import android.location.Location;

import app.config2.InfoConfig;

import com.google.android.gms.maps.model.LatLng;

public final class LocationUtil {

    /**
     * Converts a lat / long pair to a location object.
     * @param lat the latitude if the location or null.
     * @param longitude the longitude of the location or null.
     * @return the location object, or null if the either coordinate is null.
     */
    public static Location toLocation(Double lat, Double longitude) {
        if (lat != null && longitude != null) {
            // The provider name is left empty; only the latitude and longitude are set.
            Location result = new Location("");
            result.setLatitude(lat);
            result.setLongitude(longitude);
            return result;
        }
        return null;
    }

    /**
     * Gets the configured location, or null if either coordinate is -1.
     * @return LatLng
     */
    public static LatLng getLatLng() {
        double lat = InfoConfig.getGpsLat();
        double lon = InfoConfig.getGpsLong();
        // A value of -1 on either coordinate means it is not set, so a real point with a
        // coordinate of exactly -1 degrees is reported as missing.
        if (lat != -1 && lon != -1) {
            return new LatLng(lat, lon);
        }
        return null;
    }


}
