/*
 * Reads sharing settings. It builds a fallback share link from a configurable base URL plus query
 * parameters, and it reports two boolean share flags. The methods share no state and are open, so
 * a subclass can override each one separately.
 */
package app.share3

import android.net.Uri
import app.resources.Settings
import sharing.ShareResources

open class ShareUrlHelper {

    open fun buildFallbackUrl(eventCode: String, scheme: String, serial: String): String {
        // Query parameters are added after any the base URL already has, in the order event,
        // url_scheme, session_id.
        return Uri.parse(Settings.getStringResDefault("CONFIG_session_share_fallback_base_url", ShareResources.defaultFallbackUrl))
                .buildUpon()
                .appendQueryParameter("event", eventCode)
                .appendQueryParameter("url_scheme", scheme)
                .appendQueryParameter("session_id", serial)
                .build()
                .toString()
    }

    open fun isShareImageWithText(): Boolean {
        return Settings.getBoolean("CONFIG_session_share_image_with_text", true)
    }

    open fun isSharePreviewEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_share_preview_enabled", false);
    }
}
