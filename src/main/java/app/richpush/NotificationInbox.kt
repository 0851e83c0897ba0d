/*
 * Describes the notification inbox screen for analytics: path and title come from the Nav, the
 * screen id is fixed, and properties are always empty.
 */
package app.richpush

import app.analytics.ScreenView
import analytics.Nav

class NotificationInbox(private val nav: Nav) : ScreenView {
    override fun getPath(): String =
        nav.buildUrl(false)

    override fun getScreenId(): String =
        "notification inbox"

    override fun getProperties(): Map<String, Any>
        = mutableMapOf()

    override fun getTitle(): String =
        nav.title
}
