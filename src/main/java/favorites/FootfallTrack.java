/*
 * Holds one footfall sample and writes it as a row in the FootFallTracking table of the database
 * that EncryptedDatabaseManager provides. Every field is final. All but uuid come from the
 * constructor, and uuid is generated randomly per instance, so saving the same instance twice
 * reuses its uuid. save reads the signed-in user id when it runs, not at construction, and formats
 * the timestamp as a UTC string.
 */
package favorites;

import android.content.ContentValues;

import java.util.UUID;

import app.favorites.EncryptedDatabaseManager;
import app.sync.AttendeeSyncManager;
import app.util.DateUtil;

/**
 * One indoor footfall sample: where (latitude, longitude, floor level) the attendee dwelt at a
 * beacon, its signal and when; kept in the user database's FootFallTracking table.
 */
public class FootfallTrack {
    private final String uuid = UUID.randomUUID().toString();
    private final double latitude;
    private final double longitude;
    private final int level;
    private final int rssi;
    private final String beaconMajor;
    /**
     * Milliseconds since the epoch, as save passes it to java.util.Date.
     */
    private final long timestamp;

    public FootfallTrack(double latitude, double longitude, int level, int rssi, String beaconMajor, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.level = level;
        this.rssi = rssi;
        this.beaconMajor = beaconMajor;
        this.timestamp = timestamp;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        // Stored as text and read when save runs, so it reflects whichever user is current then.
        values.put("pid", Long.toString(AttendeeSyncManager.getInstance().getUserId()));
        values.put("lat", latitude);
        values.put("lng", longitude);
        values.put("level", level);
        values.put("rssi", rssi);
        values.put("beacon_major", beaconMajor);
        // Stored as a UTC date-time string formatted by DateUtil, not as the raw milliseconds.
        values.put("timestamp", DateUtil.formatUtcDateTime(new java.util.Date(timestamp)));
        // A single insert on the shared database instance from the manager singleton, with no
        // transaction around it.
        EncryptedDatabaseManager.getInstance().getDatabase().insert("FootFallTracking", null, values);
    }

    @Override
    public String toString() {
        return "FootfallTrack{" + beaconMajor + " at " + latitude + "," + longitude + " level " + level + ", rssi " + rssi + ", " + timestamp + "}";
    }
}
