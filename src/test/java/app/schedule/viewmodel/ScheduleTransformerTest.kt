/*
 * Builds PageModels by hand and runs them through the ScheduleTransformer that the program's
 * screen component hands out. It then checks the row order in scheduleMap and the row positions in
 * scheduleIdIndexMap. The last test passes the transformed page on to NowPositionFinder. Every
 * test builds its own page from the shared dates and the session helper, so no test depends on
 * another's page.
 */
package app.schedule.viewmodel

import app.extensions.getScreenComponent
import app.schedule.ScheduleDependencies
import app.schedule.model.DaySectionViewModel
import app.schedule.model.DefaultScheduleEmptyDayViewModel
import app.schedule2.NowPositionFinder
import app.schedule4.DayPageKey
import app.schedule4.PageModel
import app.schedule4.ScheduleSessionItem
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectTypes
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import schedule.FilteredScheduleItemDelegate
import schedule.UrlTyped
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * The rules the schedule pages rest on (the schedule screen's own ScheduleTransformer): each day's
 * header comes first, filtered sessions are left out, a My Agenda day without sessions gets its
 * empty-day row, and on the event's day the schedule opens at the next session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ScheduleTransformerTest {
    /**
     * The getter reads the transformer afresh from ProductCore on every access, taking the
     * ScheduleDependencies screen component's scheduleRepository as the ScheduleTransformer.
     */
    private val transformer: ScheduleTransformer
        get() = ProductCore.getInstance().getScreenComponent(ScheduleDependencies::class.java).scheduleRepository

    /**
     * A fixed UTC midnight, so session times are whole hours after the start of the day; day2 is
     * the next midnight.
     */
    private val day1 = ZonedDateTime.of(2026, 12, 15, 0, 0, 0, 0, ZoneOffset.UTC)
    private val day2 = day1.plusDays(1)

    /**
     * Makes a one-hour session that starts hour hours after the day's midnight, so hour 9 gives
     * 09:00 to 10:00, titled "Session " plus the id, with null and an empty list for the remaining
     * fields.
     */
    private fun session(id: String, day: ZonedDateTime, hour: Long) = ScheduleSessionItem(
        ObjectIdentifier(ObjectTypes.session, id), "Session $id", day,
        day.plusHours(hour), day.plusHours(hour + 1), null, emptyList()
    )

    @Test
    fun headersComeFirstAndFilteredSessionsAreLeftOut() {
        // One day holds three sessions, and the middle one (id 2) is wrapped in
        // FilteredScheduleItemDelegate.
        val page = PageModel(
            "Schedule",
            mapOf(DayPageKey(day1) to listOf(session("1", day1, 9), FilteredScheduleItemDelegate(session("2", day1, 10)), session("3", day1, 11))),
            UrlTyped.ScheduleTab.SCHEDULE
        )
        val model = transformer.transformPage(page)

        // Three rows: the day header plus sessions 1 and 3; the filtered session 2 yields no row
        // at all.
        assertEquals(3, model.scheduleMap.size)
        assertTrue(model.scheduleMap.values.first() is DaySectionViewModel)
        // The index counts rows, not sessions: the header takes index 0, so session 1 sits at 1
        // and session 3 at 2.
        assertEquals(1, model.scheduleIdIndexMap[ObjectIdentifier(ObjectTypes.session, "1")])
        assertEquals(2, model.scheduleIdIndexMap[ObjectIdentifier(ObjectTypes.session, "3")])
        assertTrue(ObjectIdentifier(ObjectTypes.session, "2") !in model.scheduleIdIndexMap)
    }

    @Test
    fun anAgendaDayWithoutSessionsGetsItsEmptyDayRow() {
        // On the MY_AGENDA tab, day2's only session is filtered, which leaves that day with
        // nothing to show.
        val page = PageModel(
            "My Agenda",
            mapOf(
                DayPageKey(day1) to listOf(session("1", day1, 9)),
                DayPageKey(day2) to listOf(FilteredScheduleItemDelegate(session("2", day2, 9)))
            ),
            UrlTyped.ScheduleTab.MY_AGENDA
        )
        val items = transformer.transformPage(page).scheduleMap.values.toList()

        // Four rows: day1's header, session 1, day2's header and, in place of sessions, day2's
        // empty-day row.
        assertEquals(4, items.size)
        assertTrue(items[2] is DaySectionViewModel)
        assertTrue(items[3] is DefaultScheduleEmptyDayViewModel)
    }

    @Test
    fun onTheEventsDayTheNextSessionIsTheNowPosition() {
        // Only the day1 sessions at 09:00 and 11:00 are used; session 1 ends at 10:00.
        val page = transformer.transformPage(PageModel(
            "Schedule",
            mapOf(DayPageKey(day1) to listOf(session("1", day1, 9), session("3", day1, 11))),
            UrlTyped.ScheduleTab.SCHEDULE
        ))

        // At 10:00 session 1 has just ended, so the next session (3, at 11:00) is expected as the
        // position; a clock set a day before the event expects Absent.
        assertEquals(ObjectIdentifier(ObjectTypes.session, "3"), NowPositionFinder(day1.plusHours(10)).findCurrentPosition(page, null))
        assertEquals(NowPositionFinder.Absent, NowPositionFinder(day1.minusDays(1)).findCurrentPosition(page, null))
    }
}
