/*
 * Exposes featured sessions as a Flow, with an optional limit and time.
 */
package app.discover.usecase

import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import dallaRo.FeaturedSessions

interface ScheduleFlowSource {
    fun getScheduleFlow(limit: Int?, time: ZonedDateTime?): Flow<FeaturedSessions>
}
