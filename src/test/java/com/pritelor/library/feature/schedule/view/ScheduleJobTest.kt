/*
 * Each test opens a schedule route and reads the texts the screen shows. It waits until an
 * expected session text appears, then checks what else is there or missing. Every run is behind
 * the accepted terms. The tall screen qualifier lets the whole seed schedule be laid out at once,
 * so the texts it shows cover every session. The last test needs no screen: it formats one time
 * range directly.
 */
package com.pritelor.library.feature.schedule.view

import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Schedule: the running program opens the schedule screen by its route ("/schedulev2", registered by
 * ScheduleFeatureModule's ScheduleV2Component); ScheduleFragment loads the event's sessions through
 * the schedule app component and shows them on its day pages (a screen tall enough for the whole seed schedule: on the
 * event's first day, which is today, the list scrolls to the next session, and an earlier one must stay in sight);
 * a category's session list ("/sessions?category_ids=", ScheduleDetailFragment) lists that category's sessions only.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class, qualifiers = "h2000dp")
class ScheduleJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun theScheduleRouteShowsTheSessionsOfTheEvent() {
        // a session of the backend's seed event, shown on its day's page
        val texts = ProgramStart.textsOn("/schedulev2", ScheduleFragment::class.java) { "Data on Devices" in it }
        assertTrue("Data on Devices" in texts)
    }

    @Test
    fun aSessionRowShowsItsVenue() {
        // the seed's session "Data on Devices" is held in Room A; the row is bound fully, not from a payload
        val texts = ProgramStart.textsOn("/schedulev2", ScheduleFragment::class.java) { "Data on Devices" in it }
        // The shown texts are the failure message. startsWith is used because a row's text starts
        // with the venue and may go on after it.
        assertTrue(texts.toString(), texts.any { it.startsWith("Room A") })
    }

    @Test
    fun theScheduleShowsItsSessionsAgainOnceItsViewIsRebuilt() {
        // A null origin opens the schedule as the first screen.
        val shown = ProgramStart.route("/schedulev2", null)
        val schedule = ProgramStart.fragment(shown, ScheduleFragment::class.java)
        // The first showing must be complete before the view is torn down, or the later wait could
        // pass on the original view.
        ProgramStart.await { ProgramStart.visibleTexts(shown).takeIf { "Data on Devices" in it } }
        // detached and attached again (as a back stack does): the view is made anew, the fragment kept
        schedule.parentFragmentManager.beginTransaction().detach(schedule).commitNow()
        schedule.parentFragmentManager.beginTransaction().attach(schedule).commitNow()
        // These texts can only come from the rebuilt view.
        val texts = ProgramStart.await { ProgramStart.visibleTexts(shown).takeIf { "Data on Devices" in it } }
        assertTrue("Data on Devices" in texts)
    }

    @Test
    fun aCategoryLinkListsTheSessionsOfThatCategoryOnly() {
        // the seed's category 2 (Workshop) holds one session
        val texts = ProgramStart.textsOn("/sessions?category_ids=2", ScheduleDetailFragment::class.java) { "Building Event Apps" in it }
        // The absence check means something only once the wait has seen that category's session on
        // screen.
        assertFalse(texts.toString(), "Opening Keynote" in texts)
    }

    @Test
    fun aSessionInAnotherZoneShowsThatZonesOffset() {
        // an event in GMT+10 seen from a device in UTC: the range carries the event's offset
        val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
        // The event is in GMT+10:00 and the device in UTC.
        val formatter = app.datetime.DefaultDateTimeFormatter(context, "GMT+10:00", false, java.time.ZoneId.of("UTC"))
        // A nine o'clock start in the event's own zone, one hour long.
        val start = java.time.ZonedDateTime.of(2026, 12, 15, 9, 0, 0, 0, java.time.ZoneId.of("GMT+10:00"))
        // Only the text of the formatted pair is checked.
        val (text, _) = formatter.formatTimeRange(start, start.plusHours(1))
        // The zone given as GMT+10:00 must appear at the end of the text as " GMT+10".
        assertTrue(text, text.endsWith(" GMT+10"))
    }
}
