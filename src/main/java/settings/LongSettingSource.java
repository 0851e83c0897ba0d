/*
 * Reads Long settings from three stores: a cached AppInfoStore lookup, a string resource named by
 * the key, and a key-value database table. Each result is tagged with its store name and says
 * whether a usable number was found. Each reader falls back to the caller's default, marked not
 * found, when the value is missing, empty or not numeric. All three methods are synchronized on
 * the instance.
 */
package settings;

import android.content.Context;
import android.text.TextUtils;

import app.content.KeyValueDbTable;
import app.content.ResourceUtils;
import app.core.AppInfoStore;
import app.util.AppUtils;
import app.util.Logger;

public class LongSettingSource implements SettingSource<Long> {
    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore source;

    public LongSettingSource(Context context, KeyValueDbTable settings, AppInfoStore source) {
        this.context = context;
        this.settings = settings;
        this.source = source;
    }

    @Override
    public synchronized Result<Long> readCached(String key, Long defaultValue) {
        if (source != null) {
            Result<String> result = source.lookup(key);

            // see if we found the string
            if (result.getFoundResult()) {
                String value = result.getResult();

                // try parsing the value
                if (AppUtils.isNotEmpty(value)) {
                    try {
                        // Example: "42" gives 42L marked found; "4.2" throws NumberFormatException
                        // and falls through to the default.
                        Long longValue = Long.parseLong(result.getResult());
                        return new Result<>(key, "app_database", longValue, true);
                    } catch (NumberFormatException ignored) {
                    }
                }

                // return the default value
                return new Result<>(key, "app_database", defaultValue, false);
            }
        }

        return new Result<>(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<Long> readResource(String key, Long defaultValue) {
        Long longValue = defaultValue;
        boolean foundResult = false;

        int resId = ResourceUtils.getResourceId("string", key);
        // A non-positive id is treated as no such resource, so the default is kept.
        if (resId > 0) {
            String resourceValue = context.getResources().getString(resId);
            if (!TextUtils.isEmpty(resourceValue)) {
                try {
                    longValue = Long.valueOf(resourceValue);
                    foundResult = true;
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return new Result<>(key, "resource", longValue, foundResult);
    }

    @Override
    public synchronized Result<Long> readDatabase(String key, Long defaultValue) {
        Long longValue = defaultValue;
        boolean foundResult = false;

        // A null or closed table skips the lookup and leaves the default, marked not found.
        if (settings != null && settings.isOpen()) {
            try {
                String dbValue = settings.getValue(key);
                if (!TextUtils.isEmpty(dbValue)) {
                    // If parsing throws, longValue and foundResult keep their defaults, because
                    // the exception comes before either assignment; the parse failure is swallowed
                    // silently, while store errors are logged.
                    longValue = Long.valueOf(dbValue);
                    foundResult = true;
                }
            } catch (NumberFormatException ignored) {

            } catch (KeyValueDbTable.KeyValueException exception) {
                Logger.verbose("LongSettings", exception.getMessage());
            }
        }

        return new Result<>(key, "database", longValue, foundResult);
    }
}
