/*
 * Reads session-live timings from the app configuration JSON, where values are in seconds, and
 * returns them in milliseconds.
 */
package app.util;

import app.config2.AppConfig;
import org.json.JSONObject;

public class SessionConfig {
    public static long getSessionLiveCloseMillis() {
        JSONObject sessionLive = getConfig();
        return sessionLive.optLong("session_live_close", Integer.MAX_VALUE) * 1000;
    }

    public static long getStreamUpdateFrequency() {
        JSONObject sessionLive = getConfig();
        long updateFrequency = sessionLive.optLong("stream_update_frequency", 60) * 1000;
        // A missing key gives 60 s, i.e. 60000 ms; results below 2000 ms are raised, so a setting
        // of 1 yields 2000.
        return updateFrequency < 2000 ? 2000 : updateFrequency;
    }
    private static JSONObject getConfig() {
        return AppConfig.getSessionLive();
    }
    public static long getSessionLiveStartMillis() {
        JSONObject sessionLive = getConfig();
        return sessionLive.optLong("session_live_start", Integer.MAX_VALUE) * 1000;
    }
}
