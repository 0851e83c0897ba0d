/*
 * Wraps one private SharedPreferences file named prefsGlobal behind a lazily created, process-wide
 * singleton. Each writer opens an editor, changes one key and calls apply, which updates memory at
 * once and writes to disk in the background. Most accessors are synchronized on the instance; the
 * string-set, getAll and clearAll methods are not.
 */
package app.content;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.Controller;

import app.adapter.KeyValueStore;

import java.util.Map;
import java.util.Set;

/**
 * Global Preferences controller
 */

public class GlobalPrefs implements KeyValueStore {

    /**
     * Get a global settings instance
     * @return instance
     */
    public static synchronized GlobalPrefs getInstance() {
        // Synchronized on the class, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new GlobalPrefs();
        }

        return instance;
    }

    private GlobalPrefs() {
        Context context = Controller.getAppContext();

        prefs = context.getSharedPreferences("prefsGlobal", Context.MODE_PRIVATE);
    }

    /**
     * Drops the instance so the next call to getInstance creates a new one
     */
    public static synchronized void reset() {
        // Only drops the reference; stored values are not cleared, and a new instance opens the
        // same file.
        instance = null;
    }

    @Override
    public void putSecureStringSet(String key, Set<String> values) {
        // Stores the set with a plain putStringSet; no further encoding happens here.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, values);
        editor.apply();
    }

    @Override
    public final synchronized void putString2(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    @Override
    public final synchronized void putBoolean2(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    @Override
    public final synchronized void putInt2(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    public final synchronized void putLong2(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    @Override
    public final synchronized void remove2(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    @Override
    public Map<String, ?> getAll2() {
        return prefs.getAll();
    }

    @Override
    public Set<String> getStringSet2(String key, Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    @Override
    public final synchronized boolean contains2(String key) {
        return prefs.contains(key);
    }

    @Override
    public final synchronized String getString2(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public final synchronized boolean getBoolean3(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Hands out the underlying preferences, so callers can read and write without this object's
     * locking.
     */
    @Override
    public synchronized SharedPreferences getSharedPrefs2() {
      return this.prefs;
    }

    @Override
    public final synchronized int getInt2(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public final synchronized long getLong2(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public void clearAll() {
      // Removes every key in the file, not just those written through this wrapper.
      prefs.edit().clear().apply();
    }

    // SharedPreferences instance
    private final SharedPreferences prefs;

    // Instance
    private static GlobalPrefs instance = null;
}
