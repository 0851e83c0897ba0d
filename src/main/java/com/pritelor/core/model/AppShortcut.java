/*
 * Immutable value holding one app shortcut's serial, title, subtitle, picture name and link, with
 * the link parsed into a Uri once at construction.
 */
package com.pritelor.core.model;

import android.net.Uri;
import android.text.TextUtils;

public class AppShortcut {

    private final String title;
    private final String subtitle;
    private final String pictureUrl;
    private final Uri linkUri;
    private final long serial;

    public AppShortcut(final long serial,
                       final String title,
                       final String subtitle,
                       final String pictureUrl,
                       final String linkUrl) {

        this.serial = serial;
        this.title = title;
        this.subtitle = subtitle;
        this.pictureUrl = pictureUrl;

        // A null or empty link becomes "", so Uri.parse always receives a non-null string and the
        // shortcut still gets a Uri.
        String safeLink = TextUtils.isEmpty(linkUrl)
                ? ""
                : linkUrl;

        this.linkUri = Uri.parse(safeLink);
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getSerial() {
        return serial;
    }

    public String getTitle() {
        return title;
    }
}
