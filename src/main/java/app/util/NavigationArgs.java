/*
 * Stores a Nav in a Bundle as a Uri under the "navigation" key and rebuilds it from there.
 * fromBundle yields null for a null bundle or a missing entry.
 */
package app.util;

import android.net.Uri;
import android.os.Bundle;

import analytics.Nav;

public class NavigationArgs {
    public static Nav fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Uri navigation = (Uri) bundle.getParcelable("navigation");
        if (navigation != null) {
            return new Nav(navigation);
        }
        return null;
    }

    public static void toBundle(Nav navigation, Bundle bundle) {
        // Both arguments must be non-null.
        bundle.putParcelable("navigation", navigation.toAndroidUri());
    }
}
