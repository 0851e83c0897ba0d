/*
 * Contract for a source that streams lists of schedule item details.
 */
package app.schedule3

import io.reactivex.Observable
import schedule.ScheduleItemDetail

interface SessionStream {
    fun observeSessions(): Observable<List<ScheduleItemDetail>>
}
