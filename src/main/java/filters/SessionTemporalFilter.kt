/*
 * Time-range filter over the item stream it is given, exposing its id as a companion constant. The
 * stream is cast to the type TimeRangeFilter takes, and filterZoneId is passed on unchanged.
 */
package filters

import app.filter.TimeRangeFilter
import app.semantics.ScheduleSemantics
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast
import schedule.ScheduleItemDetail
import java.time.ZoneId

class SessionTemporalFilter (
    semantics: ScheduleSemantics,
    temporalFilterableSource: Observable<List<ScheduleItemDetail>>,
    filterZoneId: ZoneId
) : TimeRangeFilter(
    title = semantics.temporalFiltersTitle,
    temporalFilterableSource = temporalFilterableSource.cast(),
    filterZoneId = filterZoneId
) {

    override fun getId(): String = SessionTemporalFilter.id

    companion object {
        const val id = "SessionTemporalFilter"
    }
}
