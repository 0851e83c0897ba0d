/*
 * Holds a stored count alongside schedule items grouped by page key.
 */
package recommendations

import schedule.PageKey
import schedule.ScheduleItem

data class RecommendedSessions(
    val count: Int,
    val sessions: Map<PageKey, List<ScheduleItem>>
)
