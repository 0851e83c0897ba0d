/*
 * Filters time spans by a selected minute-of-day range in a fixed zone. getSourceData turns the
 * source list into the minute range the spans cover, snapped outward to half-hour slots.
 * createPredicate builds a TimeFilterPredicate that keeps a span only if it lies inside the
 * selected range, measured from midnight of its start day.
 */
package app.filter

import io.reactivex.Observable
import app.tracking.EventSinks
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import kotlin.math.ceil
import timing.CountItem
import timing.TimeSpan

abstract class TimeRangeFilter(
    private val title: String,
    protected open val temporalFilterableSource: Observable<List<TimeSpan>>,
    protected val filterZoneId: ZoneId
) : FilterDefinition<IntRange, IntRange> {

    /**
     * The full day in minutes, 0 through 1440 (24 × 60).
     */
    override fun getSourceItems() = IntRange(0, 1440)
    override fun getSourceData(): Observable<IntRange> =
        temporalFilterableSource.map { temporalList -> toMinuteSlots(temporalList) }.map { minMaxList -> toMinuteRange(minMaxList) }
    override fun createPredicate(filterValue: Any?): Function1<CountItem, Boolean> = TimeFilterPredicate(filterValue, this)
    override fun getTitle() = title

    override fun getSelectionType(): EventSinks = EventSinks.EmptySink

    class TimeFilterPredicate(private val filterValue: Any?, private val filter: TimeRangeFilter) : Function1<CountItem, Boolean> {
        // Converted times are cached per source time to avoid repeated zone conversions
        private val minStartCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
        private val maxEndCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
        private val dayCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()
        private val zoneCache = mutableMapOf<ZonedDateTime, ZonedDateTime>()

        override fun invoke(filterable: CountItem): Boolean {
            // A filter value that is not an IntRange, or an item that is not a TimeSpan, passes
            // the filter.
            if (filterValue != null && filterValue is IntRange && filterable is TimeSpan) {
                val blockStart = zoneCache.getOrPut(filterable.startTime) { filterable.startTime.withZoneSameInstant(filter.filterZoneId) }
                val blockEnd = zoneCache.getOrPut(filterable.endTime) { filterable.endTime.withZoneSameInstant(filter.filterZoneId) }
                // This is midnight of the span's start day in the filter zone. Because both
                // selected bounds are measured from it, a span ending after midnight is compared
                // against its start day's bounds.
                val startOfDay = dayCache.getOrPut(filterable.startTime) { filterable.startTime.withZoneSameInstant(filter.filterZoneId).truncatedTo(ChronoUnit.DAYS) }
                val selectedStart = minStartCache.getOrPut(startOfDay) { startOfDay.plusMinutes(filterValue.first.toLong()) }
                val selectedEnd = maxEndCache.getOrPut(startOfDay) { startOfDay.plusMinutes(filterValue.last.toLong()) }
                // Example: filterValue 540..1020 selects 09:00 to 17:00. A 10:00–11:30 span
                // passes. A 16:30–17:30 span fails unless filterValue.last is 1440 or more, which
                // leaves the upper end open.
                val isInRange =
                    (selectedStart.isBefore(blockStart) || selectedStart.isEqual(blockStart)) && (selectedEnd.isAfter(blockEnd) || selectedEnd.isEqual(blockEnd) || filterValue.last >= filter.getSourceItems().last)
                return isInRange
            }

            return true
        }
    }

    companion object {
        // Maps each item to its start and end half-hour slot within its day
        private fun TimeRangeFilter.toMinuteSlots(temporalList: List<TimeSpan>): List<Pair<Int, Int>> {
            // Example: a 09:10–10:05 span gives start slot 550 / 30 = 18 (truncated) and end slot
            // ceil(605 / 30) = ceil(20.17) = 21.
            return temporalList.map { temporalObj ->
                val startOfDay = temporalObj.startTime.withZoneSameInstant(this.filterZoneId).truncatedTo(ChronoUnit.DAYS)
                (ChronoUnit.MINUTES.between(startOfDay, temporalObj.startTime.withZoneSameInstant(this.filterZoneId)) / 30).toInt() to
                    ceil(ChronoUnit.MINUTES.between(startOfDay, temporalObj.endTime.withZoneSameInstant(this.filterZoneId)) / 30.toDouble()).toInt()
            }
        }

        // Minute range covering all slots, capped at the end of the day
        private fun toMinuteRange(minMaxList: List<Pair<Int, Int>>): IntRange {
            // Slots are multiplied back into minutes, so slots (18, 21) give 540..630. An empty
            // list gives 0..1440 (48 × 30), and any end past slot 48 is capped at 1440.
            return IntRange(
                (minMaxList.map { firstSlot -> firstSlot.first }.minOrNull() ?: 0) * 30,
                minOf(1440, (minMaxList.map { lastSlot -> lastSlot.second }.maxOrNull() ?: 48) * 30)
            )
        }
    }
}
