package messaging.repository

import app.schedule.ScheduleAppComponent
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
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

        val titles = ProgramStart.await { repository.observeAllItems().blockingFirst().map { it.title }.takeIf { it.isNotEmpty() } }
        assertTrue(titles.toString(), "Data on Devices" in titles)
    }
}
