/*
 * Describes the schedule screen for analytics; its path is built once at construction, while the
 * title is read from nav on each call.
 */
package app.agenda

import app.analytics.ScreenView
import analytics.Nav

internal class ScheduleScreen(private val nav: Nav) : ScreenView {
    override fun getScreenId() = "schedule"
    private val path: String = nav.buildUrl(false)
    override fun getPath(): String = path
    override fun getTitle(): String = nav.title
    override fun getProperties(): Map<String, Any?>? = emptyMap()
}
