package app.agenda

import app.analytics.ScreenView
import analytics.Nav

internal class ScheduleScreen(nav: Nav) : ScreenView {
    override val screenId = "schedule"
    /**
     * The path comes from the nav target's URL, built with the flag false.
     */
    override val path: String = nav.urlString(false)
    override val title = nav.title
    override val properties: Map<String, Any> = emptyMap()
}
