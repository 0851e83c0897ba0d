/*
 * Runs the SQL built by JourneyActivityQueries on an in-memory SQLite database that holds three
 * activities, their list links and two status links. It checks that a list's activities come back
 * in sort order with their statuses and parsed times, that a row limit is kept, and that only
 * status links not yet synced are returned. Each query is run through rawQuery with its own bind
 * arguments, and the cursor goes to the matching parse method inside a use block that then closes
 * it.
 */
package zalvanor.query

import android.database.sqlite.SQLiteDatabase
import app.util.SqlQuery
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityLinksTable
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityStatusLinksTable
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityTable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zalvanor.model.ActivityStatus
import zalvanor.model.JourneyActivityStatusDTO
import java.time.ZonedDateTime

/** The activities cache: a list's activities with their statuses, and the statuses still to sync. */
@RunWith(RobolectricTestRunner::class)
class JourneyActivityQueriesTest {

    /**
     * create(null) opens an in-memory database, and JUnit makes a new instance for each test, so
     * every test starts from exactly these rows and nothing is left behind after close.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL(JourneyActivityTable.createTableSql)
        execSQL(JourneyActivityLinksTable.createTableSql)
        execSQL(JourneyActivityStatusLinksTable.createTableSql)
        execSQL(
            "INSERT INTO local_discover_attendee_journey_activity_v1 (id, title, subtitle, sort_order, start_time, stop_time, description, action_title, action_link) " +
                "VALUES ('act-1', 'Visit the expo', 'Hall A', 2, '2026-01-01T09:00Z', '2026-01-01T18:00Z', 'Meet exhibitors', 'Open map', '/map')"
        )
        // rows as the local source saves them: texts and a missing action stored as ""
        execSQL(
            "INSERT INTO local_discover_attendee_journey_activity_v1 (id, title, subtitle, sort_order, start_time, description, action_title, action_link) " +
                "VALUES ('act-2', 'Keynote', '', 1, '', '', '', ''), ('act-3', 'Elsewhere', '', 0, '', '', '', '')"
        )
        // act-3 is linked to another list, so it shows whether the activities query filters by
        // list id.
        execSQL("INSERT INTO local_discover_attendee_journey_activity_links_v1 (activity_id, list_id) VALUES ('act-1', 'journey-1'), ('act-2', 'journey-1'), ('act-3', 'other')")
        // act-1 is unsynced and act-2 is synced; both statuses still appear on their activities,
        // but only act-1 should come back as pending.
        execSQL("INSERT INTO local_discover_attendee_journey_activity_status_links_v1 (activity_id, status, is_synced) VALUES ('act-1', 'completed', 0), ('act-2', 'skipped', 1)")
    }

    @After
    fun close() = db.close()

    /**
     * Passes the query's arguments to rawQuery as bind values; the caller must close the returned
     * cursor.
     */
    private fun run(query: SqlQuery) = db.rawQuery(query.sql, query.args)

    @Test
    fun listShowsItsActivitiesInOrderWithTheirStatus() {
        val queries = JourneyActivityQueries()
        val activities = run(queries.buildActivitiesQuery(null, "journey-1")).use { queries.parseActivities(it) }

        // act-2 has sort_order 1 and act-1 has sort_order 2, so ascending order puts act-2 first;
        // act-3 is left out by its list link.
        assertEquals(listOf("act-2", "act-1"), activities.map { it.id })
        assertEquals(ActivityStatus.SKIPPED, activities[0].statusDTO)
        // a blank time stays unset instead of failing the parse
        assertNull(activities[0].startTime)
        assertEquals(ActivityStatus.COMPLETED, activities[1].statusDTO)
        // act-1's stored stop time is parsed into a ZonedDateTime, while act-2's blank times stay
        // null.
        assertEquals(ZonedDateTime.parse("2026-01-01T18:00Z"), activities[1].stopTime)
        assertEquals("/map", activities[1].action?.link)

        // A limit of 1 keeps only the first row in sort order, which is act-2.
        val limited = run(queries.buildActivitiesQuery(1, "journey-1")).use { queries.parseActivities(it) }
        assertEquals(listOf("act-2"), limited.map { it.id })
    }

    @Test
    fun onlyUnsyncedStatusesAreSent() {
        val queries = JourneyActivityQueries()
        val unsynced = run(queries.buildStatusLinksQuery()).use { queries.parseStatusLinks(it) }

        // act-2's status is dropped because its is_synced is 1, and act-1's comes back holding
        // only its id and status text.
        assertEquals(listOf(JourneyActivityStatusDTO(activityId = "act-1", status = "completed")), unsynced)
    }
}
