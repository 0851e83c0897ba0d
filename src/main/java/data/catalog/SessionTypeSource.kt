/*
 * Supplies a ScheduleItemDetail list as an Observable from a no-argument fetch.
 */
package data.catalog

import io.reactivex.Observable
import schedule.ScheduleItemDetail

interface SessionTypeSource {
    fun fetchTypes(): Observable<List<ScheduleItemDetail>>
}
