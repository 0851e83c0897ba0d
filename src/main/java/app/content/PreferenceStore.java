/*
 * Implements KeyValueStore over a private SharedPreferences file named after an event. getInstance
 * builds "prefs" plus the given event name, or else the current event title, replaces unsafe
 * characters, and opens a new instance on each call. Typed writes are synchronized and use apply.
 * clearAll2 uses commit instead, and clearAll clears only the instance's own file. Doubles are
 * kept as floats.
 */
package app.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.adapter.KeyValueStore;

import com.selbero.azimov.Controller;

import java.util.Map;
import java.util.Set;

/**
 * Each instance keeps the file it was opened with. Static
 * clearAll2 clears whichever file was opened last.
 */
public final class PreferenceStore implements KeyValueStore {

    private final SharedPreferences prefs;

    /**
     * Every constructor overwrites this, so it always points at the most recently opened file.
     */
    private static SharedPreferences lastPrefs;

    private PreferenceStore(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        lastPrefs = prefs;
    }

    @SuppressLint("ApplySharedPref")
    public static synchronized void clearAll2() {
        if (lastPrefs != null) {
            // commit writes to disk before returning, unlike the apply used by the other writes.
            lastPrefs.edit().clear().commit();
        }
    }

    /**
     * Returns the preferences named after the given event, or after the current event title
     */
    public static synchronized PreferenceStore getInstance(Context context, String eventName) {
        String prefsName = "prefs";
        // For example, eventName "Expo 2" gives "prefs.Expo 2" and then "prefs.Expo_2". With no
        // name and an empty title the file is just "prefs".
        if (!TextUtils.isEmpty(eventName)) {
            prefsName += "." + eventName;
        } else if (!TextUtils.isEmpty(ModelBootstrap.getEventTitle())) {
            prefsName += "." + ModelBootstrap.getEventTitle();
        }
        // Every character other than a letter, digit, dot or hyphen becomes an underscore.
        prefsName = prefsName.replaceAll("[^a-zA-Z0-9.-]", "_");
        // A new wrapper is made on each call. Android hands back the same SharedPreferences for
        // the same name within a process, so wrappers with equal names share data.
        return new PreferenceStore(context, prefsName);
    }

    @Override
    public void putSecureStringSet(String key, Set<String> value) {
        // Stored through putStringSet and apply, like the other values.
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    @Override
    public final synchronized void putString2(final String key, final String value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        e.apply();
    }

    @Override
    public final synchronized void putBoolean2(final String key, final boolean value) {
        SharedPreferences.Editor e2 = prefs.edit();
        e2.putBoolean(key, value);
        e2.apply();
    }

    @Override
    public final synchronized void putInt2(final String key, final int value) {
        SharedPreferences.Editor e3 = prefs.edit();
        e3.putInt(key, value);
        e3.apply();
    }

    @Override
    public final synchronized void putLong2(final String key, final long value) {
        SharedPreferences.Editor e3 = prefs.edit();
        e3.putLong(key, value);
        e3.apply();
    }

    @Override
    public final synchronized void remove2(final String key) {
        SharedPreferences.Editor e = prefs.edit();
        e.remove(key);
        e.apply();
    }

    public final synchronized void putDouble(final String key, final double value) {
        SharedPreferences.Editor e = prefs.edit();
        // The double is narrowed to float, and getDouble widens it back, so precision beyond float
        // is lost.
        e.putFloat(key, (float)value);
        e.apply();
    }

    public final synchronized void putFloat(final String key, final float value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putFloat(key, value);
        e.apply();
    }

    /**
     * The current event's preferences, as getDefault().
     */
    public static PreferenceStore getInstance() {
        // Same result as getDefault.
        return getDefault();
    }

    public static synchronized PreferenceStore getDefault() {
        // The title is read at call time, so the file follows whatever event title the core
        // reports at that moment.
        return PreferenceStore.getInstance(Controller.getAppContext(), ModelBootstrap.getEventTitle());
    }

    @Override
    public Map<String, ?> getAll2(){
        // Returns the map from SharedPreferences itself. The Android documentation says it must
        // not be modified.
        return prefs.getAll();
    }

    @Override
    public Set<String> getStringSet2(String key, Set<String> defaultStringSet) {
        return prefs.getStringSet(key, defaultStringSet);
    }

    @Override
    public final synchronized boolean contains2(final String key) {
        return prefs.contains(key);
    }

    @Override
    public final synchronized String getString2(final String key, final String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public final synchronized boolean getBoolean3(final String key, final boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public synchronized SharedPreferences getSharedPrefs2() {
        // Gives direct access to the underlying preferences, so writes made through it bypass this
        // class's synchronized methods.
        return prefs;
    }

    @Override
    public final synchronized int getInt2(final String key, final int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public final synchronized long getLong2(final String key, final long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public void clearAll() {
        // Clears only this instance's file, asynchronously through apply.
        prefs.edit().clear().apply();
    }

    public final synchronized double getDouble(final String key, final double defValue) {
        // Reads the float stored by putDouble, widened to double.
        return prefs.getFloat(key, (float)defValue);
    }

    public final synchronized float getFloat(final String key, final float defValue) {
        return prefs.getFloat(key, defValue);
    }
}
