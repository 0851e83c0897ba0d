/*
 * Tracking event named ad_banner_click.v2 whose properties map the screen, url and alttext keys to
 * the constructor arguments.
 */
package adbanner

import app.analytics.TrackingEvent

internal class AdBannerClickEvent(screen: String, url: String, altText: String) :
    TrackingEvent {
    override val name: String = "ad_banner_click.v2"
    override val properties: Map<String, String> = mapOf(
        "screen" to screen,
        "url" to url,
        "alttext" to altText
    )
}
