/*
 * Decides by file extension whether an overlay url points at a single image.
 */
package app.util;

import java.util.Locale;

/** Tells a map overlay given as one plain image file from a tiles url. */
public final class OverlayStore {
    private OverlayStore() {
    }

    /** True when the url's path ends in an image file extension (its query is ignored). */
    public static boolean isImageFile(String url) {
        if (url == null) return false;
        // Cuts at the first ? or # and lowercases, so "a/b.PNG?v=2" becomes "a/b.png" and matches.
        String path = url.split("[?#]", 2)[0].toLowerCase(Locale.US);
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".gif") || path.endsWith(".webp");
    }
}
