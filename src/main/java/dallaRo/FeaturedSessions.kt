/*
 * Holds featured schedule items grouped by page key; count defaults to -1.
 */
package dallaRo

import schedule.PageKey
import schedule.ScheduleItem

data class FeaturedSessions(
    val count: Int = -1,
    val sessions: Map<PageKey, List<ScheduleItem>> = mapOf()
)
