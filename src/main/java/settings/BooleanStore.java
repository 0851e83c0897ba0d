/*
 * parse accepts true and false in any letter case, and exactly 1 or 0. Anything else, such as yes,
 * throws IllegalArgumentException, which ParsedSettingSource turns into the default with found
 * false.
 */
package settings;

import android.content.Context;

import app.content.KeyValueDbTable;
import app.core.AppInfoStore;

/**
 * Boolean settings: "true"/"false", or "1"/"0".
 */
public class BooleanStore extends ParsedSettingSource<Boolean> {
    public BooleanStore(Context context, KeyValueDbTable settings, AppInfoStore source) {
        super(context, settings, source);
    }

    @Override
    Boolean parse(String value) {
        if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException(value);
    }
}
