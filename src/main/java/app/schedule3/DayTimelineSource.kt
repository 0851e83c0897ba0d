/*
 * Turns each emitted list of schedule item details into a continuous run of day entries, from the
 * smallest to the largest startTime2 seen. Items are grouped by startTime2 into a day-to-flag map,
 * and buildDayItems expands that map through DayRange so that days with no items still get an
 * entry. EventDay receives true only for dates that are keys of the map.
 */
package app.schedule3

import app.schedule4.EventDay
import app.schedule4.TimedEntry
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime
import schedule.ScheduleItemDetail

open class DayTimelineSource: ItemTransformer {
    private fun toDayItems(temporalItems: List<ScheduleItemDetail>): List<TimedEntry> {
        val dayMap = LinkedHashMap<ZonedDateTime, Boolean>()
        // groupBy never makes an empty group, so every value in the map is true.
        val groupedByDay = temporalItems.groupBy { it.startTime2 }
        val dayMapTemp = groupedByDay.mapValues { it.value.isNotEmpty() }
        dayMap.putAll(dayMapTemp)
        return buildDayItems(dayMap)
    }

    protected open fun buildDayItems(dayMap: Map<ZonedDateTime, Boolean>): List<TimedEntry> {
        val startDate = dayMap.keys.minOrNull()
        val endDate = dayMap.keys.maxOrNull()
        val eventDates = dayMap.keys.toHashSet()

        // An empty input has no min or max, so an empty list is emitted.
        if (startDate == null || endDate == null) return emptyList()
        // For example, keys on Monday and Wednesday at the same clock time give Monday true,
        // Tuesday false and Wednesday true; a key is matched only if stepping whole days from the
        // start reaches an equal value.
        return DayRange(startDate, endDate)
            .map { date -> EventDay(date, eventDates.contains(date) && dayMap[date] == true) }
    }

    override fun apply(upstream: Observable<List<ScheduleItemDetail>>): ObservableSource<List<TimedEntry>> {
        return upstream.map { temporalItems -> toDayItems(temporalItems) }
    }

    // Iterates day by day from start to end, both inclusive.
    class DayRange(private val start: ZonedDateTime, private val end: ZonedDateTime) : Iterable<ZonedDateTime> {
        override fun iterator(): Iterator<ZonedDateTime> {
            return DayRangeIterator(start, end)
        }

        class DayRangeIterator(private var current: ZonedDateTime, private val end: ZonedDateTime) : Iterator<ZonedDateTime> {
            override fun hasNext(): Boolean {
                // The end is inclusive, and a start after the end yields no dates at all.
                return current <= end
            }

            override fun next(): ZonedDateTime {
                val next = current
                // plusDays keeps the local clock time, so the zone offset may change from one step
                // to the next.
                current = current.plusDays(1)
                return next
            }
        }
    }
}
