/*
 * A static check that compares Build.VERSION.SECURITY_PATCH with a given minimum; the SDK level is
 * passed in, not read from the device.
 */
package app.extensions;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Whether the device's security patch level (Build.VERSION.SECURITY_PATCH, "yyyy-MM-dd") reaches
 * the minimum patch date configured for its SDK level. Before SDK 23 there is no patch level.
 */
public final class SecurityPatchChecker {

    private SecurityPatchChecker() {
    }

    public static boolean isPatchSupported(int deviceSdk, Date minimumPatch) {
        if (deviceSdk < Build.VERSION_CODES.M || minimumPatch == null) {
            return false;
        }
        try {
            Date devicePatch = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(Build.VERSION.SECURITY_PATCH);
            // Equal dates pass, since only a patch strictly before the minimum fails. A missing or
            // malformed patch text ends in false.
            return devicePatch != null && !devicePatch.before(minimumPatch);
        } catch (ParseException e) {
            return false;
        }
    }
}
