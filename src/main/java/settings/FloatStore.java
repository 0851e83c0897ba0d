/*
 * Float.valueOf rounds to float, so 1e39 becomes Infinity. Unparseable text throws
 * NumberFormatException, and the base class then falls back to the default.
 */
package settings;

import android.content.Context;

import app.content.KeyValueDbTable;
import app.core.AppInfoStore;

/**
 * Float settings.
 */
public class FloatStore extends ParsedSettingSource<Float> {
    public FloatStore(Context context, KeyValueDbTable settings, AppInfoStore source) {
        super(context, settings, source);
    }

    @Override
    Float parse(String value) {
        return Float.valueOf(value);
    }
}
