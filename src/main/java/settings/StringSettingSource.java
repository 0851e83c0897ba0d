/*
 * The String version of the Long reader, with looser checks. Cached reads pass the AppInfoStore
 * lookup through unchanged. Resource reads count any existing resource as found, and database
 * reads count any value returned without an exception as found, even an empty one.
 */
package settings;

import android.content.Context;

import app.content.KeyValueDbTable;
import app.content.ResourceUtils;
import app.core.AppInfoStore;
import app.util.Logger;

public class StringSettingSource implements SettingSource<String> {
    private final Context context;
    private final KeyValueDbTable settings;
    private AppInfoStore source;

    public StringSettingSource(Context context, KeyValueDbTable settings, AppInfoStore source) {
        this.context = context;
        this.settings = settings;
        this.source = source;
    }

    @Override
    public Result<String> readCached(String key, String defaultValue) {
        if (source != null) {
            // The lookup's own Result is returned as is, so defaultValue and the "app_database"
            // tag are not applied on this path.
            return source.lookup(key);
        }

        return new Result<>(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<String> readResource(String key, String defaultValue) {
        String value = defaultValue;
        boolean foundResult = false;

        int resId = ResourceUtils.getResourceId("string", key);
        if (resId > 0) {
            value = context.getString(resId);
            // Found is set once the id resolves, whatever the resource's content.
            foundResult = true;
        }

        return new Result<>(key, "resource", value, foundResult);
    }

    @Override
    public synchronized Result<String> readDatabase(String key, String defaultValue) {
        String value = defaultValue;
        boolean foundResult = false;

        if (settings != null && settings.isOpen()) {
            try {
                value = settings.getValue(key);
                // This flag is set only after getValue returns, so a KeyValueException leaves the
                // default, marked not found.
                foundResult = true;
            } catch(KeyValueDbTable.KeyValueException exception) {
                Logger.verbose("StringSettings", exception.getMessage());
            }
        }

        return new Result<>(key, "database", value, foundResult);
    }
}
