package app.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.resources.Settings
import app.sync.AttendeeSyncManager
import app.sync.LoginForm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import app.resources.R

/**
 * The content model read from the event database that the program's start downloads: sessions, venues and
 * attendees as DataObjects, and the event's settings table through Settings. The attendees come from the
 * attendee list that the program syncs once an attendee has signed in (AttendeeSyncManager.checkProfile).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ContentModelJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun readsSessionsVenuesAttendeesAndSettings() {
        ProgramStart.start()
        val manager = AttendeeSyncManager.getInstance() as LoginForm
        ProgramStart.logIn(ApplicationProvider.getApplicationContext())
        var synced: Boolean? = null
        manager.checkProfile { if (it != null) synced = it }
        assertEquals(true, ProgramStart.await { synced })

        val session = DataObject.createByType("event", 2) as Event
        assertEquals("Data on Devices", session.name())
        assertTrue(session.existsInDatabase())
        assertEquals("Room A", Venue(2).name())
        assertEquals("Dana Smith", Attendee(2).name())
        assertTrue(!Venue(99).existsInDatabase())
        assertEquals("Seed Conference", Settings.getStringNoDefault("CONFIG_event_name"))
    }

    /** Sessions that do not meet (seed: the keynote 9:00-10:00, Data on Devices 10:30-11:30) do not overlap, either way round. */
    @Test
    fun sessionsThatDoNotMeetDoNotOverlap() {
        ProgramStart.start()
        val keynote = DataObject.createByType("event", 1) as Event
        val data = DataObject.createByType("event", 2) as Event
        assertTrue(keynote.startDate != null && data.startDate != null)
        assertTrue(keynote.overlapsWith(keynote))
        assertFalse(data.overlapsWith(keynote))
        assertFalse(keynote.overlapsWith(data))
    }

    /** Likes kept in the user database from the last run: a synced like shows liked, a synced unlike not, and neither is pending. */
    @Test
    fun likesKeptFromTheLastRunShowAsTheyWereLeft() {
        ProgramStart.start()
        LikeManager.getInstance().apply {
            saveLike("message-liked", true); markSynced("message-liked")
            saveLike("message-unliked", false); markSynced("message-unliked")
        }
        // the next run starts a new LikeManager over the same user database
        LikeManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val likes = LikeManager.getInstance()
        assertTrue(likes.isStored("message-liked"))
        assertFalse(likes.isStored("message-unliked"))
        assertFalse(likes.isLiked("message-liked"))
    }

    /** A colour that the theme does not set reads as its resource, by id and then by name with the resource fallback. */
    @Test
    fun anUnthemedColourReadsAsItsResourceByIdAndByName() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val resource = context.getColor(R.color.survey_accent)
        assertEquals(resource, Theme.getColor(context, R.color.survey_accent))
        assertEquals(resource, Theme.getColorByName(context, "survey_accent", true))
    }
}
