/*
 * Pushes one list of gap items through DayTimelineSource, used as an Rx transformer, and checks
 * the EventDay strip that comes out first.
 */
package app.schedule3

import app.schedule4.EventDay
import app.schedule4.ScheduleGapItem
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import schedule.ScheduleItemDetail

@RunWith(RobolectricTestRunner::class)
class DayTimelineSourceTest {
    /**
     * Builds a one-hour gap item at the given time, with that time's string as its id.
     */
    private fun item(day: ZonedDateTime) =
        ScheduleGapItem(ObjectIdentifier(ObjectType("gap"), day.toString()), day = day, timeStart = day, timeStop = day.plusHours(1))

    @Test
    fun dayStripRunsFromFirstToLastDayAndMarksTheDaysWithoutItems() {
        val first = ZonedDateTime.parse("2026-03-02T00:00Z")
        // The input is unsorted and repeats a day: the third day comes first and the first day
        // appears twice, yet the expected strip is sorted with one entry per day.
        val items: List<ScheduleItemDetail> = listOf(item(first.plusDays(2)), item(first), item(first))

        val days = Observable.just(items).compose(DayTimelineSource()).blockingFirst()

        // The second day has no items, but it still sits in the strip, marked false.
        assertEquals(listOf(EventDay(first, true), EventDay(first.plusDays(1), false), EventDay(first.plusDays(2), true)), days)
        // An empty item list yields an empty strip.
        assertEquals(emptyList<EventDay>(), Observable.just(emptyList<ScheduleItemDetail>()).compose(DayTimelineSource()).blockingFirst())
    }
}
