package interests

import app.content.Event
import app.interests2.Interest
import app.interests2.InterestStatus
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Interests: marking a session as an interest through the interests component that the program
 * registers keeps it as a favourite session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class InterestsJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun pickedInterestIsSaved() {
        ProgramStart.start()
        val interests = ProductCore.getInstance().getComponent(InterestsComponent::class.java).repository
        assertFalse(Event(3).isSelectable)

        val saved = runBlocking {
            interests.setInterest(Interest(ObjectIdentifier(ObjectType("session"), "3"), InterestStatus.Interested))
        }

        assertTrue(saved)
        assertTrue(Event(3).isSelectable)
    }
}
