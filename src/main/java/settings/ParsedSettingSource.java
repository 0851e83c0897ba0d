/*
 * Each read method consults one source and wraps the outcome in a Result tagged with that source's
 * label (app_database, resource or database) and a found flag. All three route their text through
 * parsed, so trimming and fallback behave the same everywhere. The methods are synchronized on the
 * instance, so reads through one store do not overlap.
 */
package settings;

import android.content.Context;
import android.text.TextUtils;

import app.content.KeyValueDbTable;
import app.content.ResourceUtils;
import app.core.AppInfoStore;
import app.util.Logger;

/**
 * A setting source whose values are stored as text and parsed: the cached app info, then a string
 * resource named by the key, then the settings table (as {@link LongSettingSource} does for longs).
 * A value that does not parse counts as absent.
 */
abstract class ParsedSettingSource<T> implements SettingSource<T> {
    private final Context context;
    private final KeyValueDbTable settings;
    private final AppInfoStore source;

    ParsedSettingSource(Context context, KeyValueDbTable settings, AppInfoStore source) {
        this.context = context;
        this.settings = settings;
        this.source = source;
    }

    /** Throws IllegalArgumentException (NumberFormatException) for text that is not a value. */
    abstract T parse(String value);

    /**
     * Null or empty text, and text that parse rejects, both give the default with found false. The
     * value is trimmed first, so " 42 " gives 42 in IntegerStore, while "abc" gives the default.
     */
    private Result<T> parsed(String key, String from, String value, T defaultValue) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return new Result<>(key, from, parse(value.trim()), true);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new Result<>(key, from, defaultValue, false);
    }

    @Override
    public synchronized Result<T> readCached(String key, T defaultValue) {
        if (source != null) {
            Result<String> result = source.lookup(key);
            // A value found in app info that does not parse still returns the default here,
            // without trying the resource or the table.
            if (result.getFoundResult()) {
                return parsed(key, "app_database", result.getResult(), defaultValue);
            }
        }
        return new Result<>(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<T> readResource(String key, T defaultValue) {
        // Looks the key up as a string resource name. An id of 0 or less means there is no such
        // resource, and it gives a null value.
        int resId = ResourceUtils.getResourceId("string", key);
        String value = resId > 0 ? context.getResources().getString(resId) : null;
        return parsed(key, "resource", value, defaultValue);
    }

    @Override
    public synchronized Result<T> readDatabase(String key, T defaultValue) {
        String value = null;
        if (settings != null && settings.isOpen()) {
            try {
                value = settings.getValue(key);
            } catch (KeyValueDbTable.KeyValueException exception) {
                // A lookup error is logged at verbose level and treated like a missing key.
                Logger.verbose("Settings", exception.getMessage());
            }
        }
        return parsed(key, "database", value, defaultValue);
    }
}
