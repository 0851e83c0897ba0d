/*
 * Each PreferenceStore method gets a default that calls a numbered twin, as putString calls
 * putString2, so implementers write only the numbered methods and both names behave the same.
 * putSecureStringSet, getAll2 and clearAll have no unnumbered twin here.
 */
package app.adapter;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * A store of keyed settings (app.content.PreferenceStore and GlobalPrefs implement it; screens hold it to read and
 * write their settings). The names of app.adapter.PreferenceStore hand on to its members.
 */
public interface KeyValueStore extends PreferenceStore {
    void putSecureStringSet(String key, Set<String> value);

    void putString2(String key, String value);

    void putBoolean2(String key, boolean value);

    void putInt2(String key, int value);

    void putLong2(String key, long value);

    void remove2(String key);

    /**
     * Removing a key through the PreferenceStore name runs remove2.
     */
    @Override default void remove(String key) { remove2(key); }

    Map<String, ?> getAll2();

    Set<String> getStringSet2(String key, Set<String> defaultStringSet);

    boolean contains2(String key);

    String getString2(String key, String defValue);

    /**
     * The boolean getter's twin is getBoolean3, not getBoolean2; getBoolean below calls this name.
     */
    boolean getBoolean3(String key, boolean defValue);

    SharedPreferences getSharedPrefs2();

    int getInt2(String key, int defValue);

    long getLong2(String key, long defValue);

    /**
     * Has no PreferenceStore counterpart among these defaults.
     */
    void clearAll();

    @Override default SharedPreferences getSharedPrefs() { return getSharedPrefs2(); }
    @Override default boolean contains(String key) { return contains2(key); }
    @Override default void putString(String key, String value) { putString2(key, value); }
    @Override default String getString(String key, String defaultValue) { return getString2(key, defaultValue); }
    @Override default Set<String> getStringSet(String key, Set<String> defaultValue) { return getStringSet2(key, defaultValue); }
    @Override default void putInt(String key, int value) { putInt2(key, value); }
    @Override default int getInt(String key, int defaultValue) { return getInt2(key, defaultValue); }
    @Override default void putLong(String key, long value) { putLong2(key, value); }
    @Override default long getLong(String key, long defaultValue) { return getLong2(key, defaultValue); }
    @Override default void putBoolean(String key, boolean value) { putBoolean2(key, value); }
    @Override default boolean getBoolean(String key, boolean defaultValue) { return getBoolean3(key, defaultValue); }
}
