/*
 * Holds up-next sessions grouped by page key; count defaults to -1.
 */
package app.upnext

import schedule.PageKey
import schedule.ScheduleItem

data class UpNextSessions(
    val count: Int = -1,
    val sessions: Map<PageKey, List<ScheduleItem>> = emptyMap()
)
