/*
 * Exposes up-next sessions for a chosen DayOption as a Flow, with an optional limit and time.
 */
package app.discover.usecase

import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import app.upnext.UpNextSessions

interface TimeSlotFlowSource {
    fun getTimeSlotFlow(option: DayOption, limit: Int?, time: ZonedDateTime?): Flow<UpNextSessions>
}
