/*
 * Static helpers over a lazily fetched ConnectivityManager. Every query goes through manager(),
 * which calls init on first use if nothing has called it yet. Connected means the active network
 * has the internet capability, offline is the negation of that, and restricted reflects the Data
 * Saver status.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.selbero.azimov.Controller;

/**
 * The device's connectivity, read from ConnectivityManager (Loader and the search screen call
 * init at start; MediaCache, Theme, Settings and AppUtils ask it).
 */
public final class NetworkState {

    private static ConnectivityManager connectivity;

    private NetworkState() {
    }

    public static void init() {
        // Needs Controller's application context to be available; calling init again only replaces
        // the cached manager.
        connectivity = (ConnectivityManager) Controller.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static ConnectivityManager manager() {
        if (connectivity == null) init();
        return connectivity;
    }

    public static boolean isConnected() {
        ConnectivityManager manager = manager();
        // With no active network, getActiveNetwork returns null and so does
        // getNetworkCapabilities, so the result is false.
        NetworkCapabilities capabilities = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isOffline() {
        return !isConnected();
    }

    /** True while Data Saver restricts this app's background data. */
    public static boolean isRestricted() {
        ConnectivityManager manager = manager();
        return manager != null && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
