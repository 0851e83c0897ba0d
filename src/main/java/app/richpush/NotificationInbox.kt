package app.richpush

import app.analytics.ScreenView
import analytics.Nav

/**
 * Screen view for the notification inbox; path and title are read from nav on every access.
 */
class NotificationInbox(private val nav: Nav) : ScreenView {
    override val path: String
        get() = nav.urlString(false)

    override val screenId: String
        get() = "notification inbox"

    /**
     * A new empty map is returned on each read.
     */
    override val properties: Map<String, Any>
        get() = mutableMapOf()

    override val title: String
        get() = nav.title
}
