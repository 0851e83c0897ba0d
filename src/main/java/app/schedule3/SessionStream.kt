package app.schedule3

import io.reactivex.Observable as Observable2
import schedule.ScheduleItemDetail

/**
 * Source of schedule items that emits a fresh list whenever the sessions change.
 */
interface SessionStream {
    fun observeSessions(): Observable2<List<ScheduleItemDetail>>
}
