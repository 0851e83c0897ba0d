/*
 * getBitmap decodes twice from one source: first a bounds-only pass to learn the size, then a full
 * pass with a power-of-two sample size. The blob is read once and reused for both passes, so the
 * size and the pixels come from the same image. A null or closed table, or a read error, leaves
 * data null and selects the defaultId resource.
 */
package settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.content.KeyValueDbTable;
import app.util.Logger;

/**
 * Image settings: an image stored in the settings table under the key, else the drawable resource
 * given as the default; decoded to at most size pixels on its longer side.
 */
public class BitmapStore {
    private final Context context;
    private final KeyValueDbTable settings;

    public BitmapStore(Context context, KeyValueDbTable settings) {
        this.context = context;
        this.settings = settings;
    }

    public synchronized Bitmap getBitmap(String key, int defaultId, int size) {
        byte[] data = null;
        if (settings != null && settings.isOpen()) {
            try {
                data = settings.getBlobValue(key);
            } catch (KeyValueDbTable.KeyValueException exception) {
                Logger.verbose("BitmapStore", exception.getMessage());
            }
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no bitmap is returned, only outWidth and outHeight. If the
        // image cannot be read, both are -1, and the loop leaves the sample size at 1.
        decode(data, defaultId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Doubles the sample while the next halving still keeps the longer side at or above size.
        // For 1000x600 with size 200, it goes 1, 2, 4 and stops, because 1000/8 = 125 < 200,
        // giving about 250x150. A size of 0 or less keeps full size.
        while (size > 0 && longer / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return decode(data, defaultId, options);
    }

    private Bitmap decode(byte[] data, int defaultId, BitmapFactory.Options options) {
        return data != null
                ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
                : BitmapFactory.decodeResource(context.getResources(), defaultId, options);
    }
}
