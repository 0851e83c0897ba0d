/*
 * Integer.valueOf takes signed decimal only. So 1.0 or 3000000000 throw NumberFormatException,
 * which the base class turns into the default.
 */
package settings;

import android.content.Context;

import app.content.KeyValueDbTable;
import app.core.AppInfoStore;

/**
 * Integer settings.
 */
public class IntegerStore extends ParsedSettingSource<Integer> {
    public IntegerStore(Context context, KeyValueDbTable settings, AppInfoStore source) {
        super(context, settings, source);
    }

    @Override
    Integer parse(String value) {
        return Integer.valueOf(value);
    }
}
