/*
 * Tests the database repository that `ScheduleAppComponent` creates once the program has started.
 * Both tests first poll `observeAllItems` until it emits a non-empty list, because sessions appear
 * only after loading. The first test then looks for a seeded title. The second asks
 * `observeDataExtensions` for the "description" extension of one session at a time and expects
 * only the asked session's ids back.
 */
package messaging.repository

import app.schedule.ScheduleAppComponent
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectTypes
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Messaging repository: the repository that the schedule app component builds over the event
 * database (MessageRepository) gives the event's sessions once the start has loaded them.
 */
@RunWith(RobolectricTestRunner::class)
class MessageRepositoryJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun repositoryGivesTheEventsSessions() {
        ProgramStart.start()
        val repository = ProductCore.getInstance().getComponent(ScheduleAppComponent::class.java).createDatabaseRepository()

        // `takeIf` turns an empty list into null, so `await` polls until items are loaded. The
        // list itself serves as the failure message.
        val titles = ProgramStart.await { repository.observeAllItems().blockingFirst().map { it.title }.takeIf { it.isNotEmpty() } }
        assertTrue(titles.toString(), "Data on Devices" in titles)
    }

    @Test
    fun extensionDataIsOnlyThatOfTheAskedSessions() {
        ProgramStart.start()
        val repository = ProductCore.getInstance().getComponent(ScheduleAppComponent::class.java).createDatabaseRepository()
        // Waits for loading only; the items are not used.
        ProgramStart.await { repository.observeAllItems().blockingFirst().takeIf { it.isNotEmpty() } }

        // the seed's only "description" extension is session 1's; session 2 has none
        val ids = { id: String -> repository.observeDataExtensions(listOf("description"), listOf(ObjectIdentifier(ObjectTypes.session, id))).blockingFirst().map { it.id } }
        assertEquals(listOf("1"), ids("1"))
        // Session 2 must give an empty list, not session 1's extension.
        assertEquals(emptyList<String>(), ids("2"))
    }
}
