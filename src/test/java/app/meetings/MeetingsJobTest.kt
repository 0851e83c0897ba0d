/*
 * Checks that a data sync pulls an attendee's meetings from the in-process backend's
 * FavoritesAndMeetingsEndpoints and stores them as Meeting rows. Each test signs in attendee 6,
 * switches meeting requests on in the cached config and stores the sso id. It then registers
 * meetings on the backend under that same id and runs DataSync.sync. Finally it polls the local
 * database by each meeting's original id.
 */
package app.meetings

import app.content.CachePrefs
import app.content.Meeting
import app.resources.Settings
import app.sync.DataSync
import app.sync.SyncPrefs
import backend.EventBackend
import backend.FavoritesAndMeetingsEndpoints
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Meetings: with the event's meeting requests on, the data sync asks the meetings endpoint for the
 * signed-in attendee's meetings (MeetingRequestFactory, by the stored sso id) and stores the list
 * (MeetingParser -> Meeting rows).
 */
@RunWith(RobolectricTestRunner::class)
class MeetingsJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    /** Attendee 6 signed in, with meeting requests on and its sso id stored. */
    private fun signInWithMeetingsOn() {
        ProgramStart.start()
        ProgramStart.signIn("6")
        // The flag is written under Settings.cacheKey, so that settings reads see the cached true.
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_proxy_meeting_requests_enabled"), true)
        // This id must match the key the meetings are put under in each test, sso-6.
        SyncPrefs.putPreference("external_user_id", "sso-6")
    }

    @Test
    fun attendeesMeetingsAreFetchedAndStored() {
        signInWithMeetingsOn()
        EventBackend.get().part(FavoritesAndMeetingsEndpoints::class.java).putMeeting("sso-6", JSONObject()
            .put("id", "m-1").put("name", "Coffee with Ada").put("status", "accepted").put("start_time", "2026-12-15T09:00:00Z")
            .put("end_time", "2026-12-15T09:30:00Z").put("location", JSONObject().put("name", "Lounge")))

        // The sync is started directly through the component instead of waiting for a scheduled
        // one.
        ProductCore.getInstance().getComponent(DataSync::class.java).sync()

        // queryIdByOriginal maps the backend's id to a local row id, and a value above 0 means the
        // row was stored.
        ProgramStart.await { Meeting.queryIdByOriginal("m-1").takeIf { it > 0 } }
    }

    /** A meeting without a location (a call, say) is stored as the others are, with no location. */
    @Test
    fun aMeetingWithoutALocationIsStoredToo() {
        signInWithMeetingsOn()
        val backend = EventBackend.get().part(FavoritesAndMeetingsEndpoints::class.java)
        backend.putMeeting("sso-6", JSONObject()
            .put("id", "m-2").put("name", "Call with Grace").put("status", "accepted").put("start_time", "2026-12-15T10:00:00Z")
            .put("end_time", "2026-12-15T10:30:00Z"))
        // A meeting with a location is stored next to one without, so the missing field of the
        // first must not stop the rest.
        backend.putMeeting("sso-6", JSONObject()
            .put("id", "m-3").put("name", "Lunch with Alan").put("status", "accepted").put("start_time", "2026-12-15T12:00:00Z")
            .put("end_time", "2026-12-15T13:00:00Z").put("location", JSONObject().put("name", "Cafe")))

        ProductCore.getInstance().getComponent(DataSync::class.java).sync()

        ProgramStart.await { Meeting.queryIdByOriginal("m-2").takeIf { it > 0 } }
        // Both rows must appear from the same sync.
        ProgramStart.await { Meeting.queryIdByOriginal("m-3").takeIf { it > 0 } }
    }
}
