/*
 * Checks DiscoverQueries against an in-memory platform SQLite database built from the three
 * discover tables' own create statements. The fixture holds one screen with two containers linked
 * under the sequence "main", inserted with sort orders 2 and then 1, so reading back in sort order
 * reverses the insert order. Each test builds a query, runs it with rawQuery through run(), and
 * hands the cursor to the matching read method inside use, so the cursor is closed once it has
 * been read.
 */
package app.discover3

import android.database.sqlite.SQLiteDatabase
import app.util.SqlQuery
import com.pritelor.library.feature.discover.data.local.sql.DiscoverContainerTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverLinksTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverScreenTable
import discover2.DiscoverActionDTO
import discover2.DiscoverImageDTO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The discover cache: a sequence's links lead to its screen, read back with its containers in order. */
@RunWith(RobolectricTestRunner::class)
class DiscoverQueriesTest {

    /**
     * create(null) gives a database that exists only in memory, and JUnit builds a new test
     * instance, and so a fresh fixture, for each test.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL(DiscoverScreenTable.createTableSql)
        execSQL(DiscoverContainerTable.createTableSql)
        execSQL(DiscoverLinksTable.createTableSql)
        execSQL("INSERT INTO local_discover_screen_v1 (id, name, start_time) VALUES ('screen-1', 'Discover', '2026-01-01T00:00:00Z')")
        // welcome gets sort order 2 and fills the action and image columns; journey below gets
        // sort order 1 and a list id but no action.
        execSQL(
            "INSERT INTO local_discover_container_v1 (id, type, title, sort_order, action_title, action_link, image_url, image_width, image_height) " +
                "VALUES ('welcome', 'welcome', 'Hello', 2, 'Go', '/schedulev2', 'https://img/w.png', 600, 300)"
        )
        execSQL("INSERT INTO local_discover_container_v1 (id, type, title, sort_order, list_id) VALUES ('journey', 'attendee_journey', 'Journey', 1, 'journey-1')")
        execSQL("INSERT INTO local_discover_screen_container_links_v1 (discover_screen, discover_sequence, discover_container) VALUES ('screen-1', 'main', 'welcome')")
        execSQL("INSERT INTO local_discover_screen_container_links_v1 (discover_screen, discover_sequence, discover_container) VALUES ('screen-1', 'main', 'journey')")
    }

    @After
    fun close() = db.close()

    /**
     * The caller owns the returned cursor and must close it.
     */
    private fun run(query: SqlQuery) = db.rawQuery(query.sql, query.args)

    @Test
    fun sequenceLeadsToItsScreenWithContainersInSortOrder() {
        val queries = DiscoverQueries()
        // Two steps: the links query for a sequence yields the screen id, and the screen query
        // then reads that screen.
        val screenId = run(queries.buildLinksQuery("main")).use { queries.readSequenceId(it) }
        val screen = run(queries.buildScreenQuery(screenId)).use { queries.readScreen(it) }!!

        assertEquals("screen-1", screen.id)
        assertEquals("Discover", screen.name)
        // journey comes first because its sort order is 1, the reverse of how the rows were
        // inserted.
        assertEquals(listOf("journey", "welcome"), screen.containers.map { it.id })
        assertEquals("journey-1", screen.containers[0].listId)
        // journey's action columns are empty, so its action reads as null rather than an empty
        // action.
        assertNull(screen.containers[0].action)
        assertEquals(DiscoverActionDTO("Go", "/schedulev2"), screen.containers[1].action)
        assertEquals(DiscoverImageDTO("https://img/w.png", 600, 300), screen.containers[1].image)
    }

    @Test
    fun screenWithoutContainersIsReadWithNoContainers() {
        // A screen with no link rows still reads back, with an empty container list, so the screen
        // query can't depend on a matching link.
        db.execSQL("INSERT INTO local_discover_screen_v1 (id, name, start_time) VALUES ('screen-2', 'Empty', '2026-01-01T00:00:00Z')")
        val queries = DiscoverQueries()
        val screen = run(queries.buildScreenQuery("screen-2")).use { queries.readScreen(it) }!!

        assertEquals("screen-2", screen.id)
        assertEquals(emptyList<String>(), screen.containers.map { it.id })
    }

    @Test
    fun unknownSequenceFindsNoScreen() {
        val queries = DiscoverQueries()
        val screenId = run(queries.buildLinksQuery("other")).use { queries.readSequenceId(it) }

        // An unknown sequence gives an empty string, not null; an unknown screen id then gives a
        // null screen.
        assertEquals("", screenId)
        assertNull(run(queries.buildScreenQuery("nothing")).use { queries.readScreen(it) })
    }
}
