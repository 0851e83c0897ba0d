package app.location;

import android.app.PendingIntent;
import android.content.Context;

import com.urbanairship.location.LocationRequestOptions;

/**
 * Contract for a platform location provider; updates are delivered through the supplied
 * PendingIntent rather than a listener, so stopping must pass the same intent.
 */
public interface LocationService {

    /**
     * Start location updates using the location service.
     *
     * @param context The {@link Context}.
     * @param locationRequest The {@link LocationRequestOptions}.
     * @param thePendingIntent The intent to fire with locations.
     */
    void startLocationUpdates(Context context, LocationRequestOptions locationRequest,
            PendingIntent thePendingIntent);

    /**
     * Start background location updates using the location service.
     *
     * @param context The {@link Context}.
     * @param locationRequest The {@link LocationRequestOptions}.
     * @param thePendingIntent The intent to fire with locations.
     */
    void startBackgroundUpdates(Context context, LocationRequestOptions locationRequest,
            PendingIntent thePendingIntent);

    /**
     * Stop location updates using the location service.
     *
     * @param context The {@link Context}.
     * @param thePendingIntent The pending intent that was used to start the updates.
     */
    void stopLocationUpdates(Context context, PendingIntent thePendingIntent);

    /**
     * Get the type of the location service.
     *
     * @return The location service provider.
     */
    int getProviderId();

    /**
     * Checks if the location service is available on the device.
     *
     * @param context The {@link Context}.
     * @return {@code true} if the location service is available, otherwise {@code false}.
     */
    boolean isAvailable(Context context);

}
