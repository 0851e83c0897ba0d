package app.adapter;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * A store of keyed settings (app.content.PreferenceStore implements it; screens hold it to read and
 * write their settings).
 */
public interface KeyValueStore {
    void putSecureStringSet(String key, Set<String> value);

    void putString2(String key, String value);

    void putBoolean2(String key, boolean value);

    void putInt2(String key, int value);

    void putLong2(String key, long value);

    void remove2(String key);

    /** remove2 under the name the map screens call. */
    default void remove(String key) {
        remove2(key);
    }

    Map<String, ?> getAll2();

    Set<String> getStringSet2(String key, Set<String> defaultStringSet);

    boolean contains2(String key);

    String getString2(String key, String defValue);

    boolean getBoolean3(String key, boolean defValue);

    SharedPreferences getSharedPrefs2();

    int getInt2(String key, int defValue);

    long getLong2(String key, long defValue);

    void clearAll();
}
