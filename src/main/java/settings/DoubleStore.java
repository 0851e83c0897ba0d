/*
 * Double.valueOf also takes forms like 1e3, NaN or Infinity. Text it rejects throws
 * NumberFormatException, and the base class then returns the default.
 */
package settings;

import android.content.Context;

import app.content.KeyValueDbTable;
import app.core.AppInfoStore;

/**
 * Double settings.
 */
public class DoubleStore extends ParsedSettingSource<Double> {
    public DoubleStore(Context context, KeyValueDbTable settings, AppInfoStore source) {
        super(context, settings, source);
    }

    @Override
    Double parse(String value) {
        return Double.valueOf(value);
    }
}
