/*
 * Keeps cached values in a private SharedPreferences file named "prefsCache", reached through one
 * lazily created instance with synchronized typed getters and putters. getIntOrCompute joins a
 * read and a write: it checks contains, then either reads the stored int or calls a ValueProvider
 * and stores the result through putInt. Every write goes through an Editor and apply, so the
 * change is visible in memory at once and reaches disk in the background. Doubles are stored and
 * read as floats.
 */
package app.content;

import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

public final class CachePrefs {

    /**
     * Shared instance, rebuilt by getInstance when the app context returns a SharedPreferences
     * object other than the one held here.
     */
    private static CachePrefs instance;
    private final SharedPreferences prefs;

    private CachePrefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = Controller.getAppContext().getSharedPreferences("prefsCache", 0);
    }

    public static CachePrefs getInstance() {
        // One instance per Application: a new Application (process) starts on its own "prefsCache".
        if (instance == null || instance.prefs != Controller.getAppContext().getSharedPreferences("prefsCache", 0)) {
            instance = new CachePrefs();
        }
        return instance;
    }

    /**
     * Returns the cached value for the key, computing and storing it when missing
     */
    public static int getIntOrCompute(final String key, final ValueProvider provider) {
        int e;
        final CachePrefs instance = getInstance();
        // A present key is returned as stored, even when it is 0. The provider runs only for
        // absent keys.
        if (instance.contains(key)) {
            e = instance.prefs.getInt(key, 0);
        } else {
            // The computed value is stored before it is returned, so the next call with the same
            // key reads it back without calling the provider.
            e = provider.getValue();
            instance.putInt(key, e);
        }
        return e;
    }

    // ********************************************************************************
    // Write to storage
    // ********************************************************************************

    public synchronized void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key in "prefsCache" in one edit.
        editor.clear();
        editor.apply();
    }

    public final synchronized void putDouble(String key, double value) {
        SharedPreferences.Editor e = prefs.edit();
        // The double is narrowed to float. For example, 0.1 is read back by getDouble as about
        // 0.10000000149.
        e.putFloat(key, (float) value);
        e.apply();
    }

    public final synchronized void putFloat(String key, float value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putFloat(key, value);
        e.apply();
    }

    public final synchronized void putInt(String key, int value) {
        SharedPreferences.Editor e2 = prefs.edit();
        e2.putInt(key, value);
        e2.apply();
    }

    public final synchronized void putLong(String key, long value) {
        SharedPreferences.Editor e2 = prefs.edit();
        e2.putLong(key, value);
        e2.apply();
    }

    public final synchronized void putString(String key, String value) {
        SharedPreferences.Editor e2 = prefs.edit();
        e2.putString(key, value);
        e2.apply();
    }

    public final synchronized void putBoolean(String key, boolean value) {
        SharedPreferences.Editor e2 = prefs.edit();
        e2.putBoolean(key, value);
        e2.apply();
    }

    // ********************************************************************************
    // Read access
    // ********************************************************************************

    public final synchronized boolean contains(final String key) {
        // This is the only way to tell a stored default value from an absent key.
        return prefs.contains(key);
    }

    public final synchronized double getDouble(String key, double defValue) {
        // Reads the float written by putDouble. The default is narrowed to float as well.
        return prefs.getFloat(key, (float) defValue);
    }

    public final synchronized float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public final synchronized int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public final synchronized long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public final synchronized String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public final synchronized boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Supplies the int that getIntOrCompute stores when the key is missing.
     */
    public interface ValueProvider {
        int getValue();
    }
}
