/*
 * Checks that session statuses reach the session component's sync repository. The test starts the
 * program and replaces the settings source with one that answers two session-status keys itself
 * and passes every other key to the normal store. It then reads session 2 through the repository
 * and waits until the read yields a value. That value must be a SessionStatus carrying the
 * configured text.
 */
package sessionstatus

import app.core.AppInfoStore
import app.resources.Settings
import com.pritelor.core.model.AppInfoProvider
import settings.SettingSource
import app.session.SessionComponentApi
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Session status: with the proxy's session statuses switched on, the session component (registered
 * by ScheduleFeatureModule) fetches them from the backend (ClusterEndpoints: session 2 is "live") and
 * hands each session's status to the schedule as "session_status" extra data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SessionStatusJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun sessionStatusesComeFromTheBackendAsExtraData() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        // The first key switches the proxy's session statuses on; the second maps the status
        // "live" to its display text and color as JSON.
        val config = mapOf(
            "CONFIG_proxy_uses_session_status" to "true",
            "CONFIG_schedule_v2_session_status" to """{"live":{"text":"Live now","text_color":"#FF0000"}}""",
        )
        // the event's own settings, as the event's config JSON would give them
        Settings.setSource(object : AppInfoStore(ProductCore.getInstance().getComponent(AppInfoProvider::class.java)) {
            // A key found in config becomes a Result with source "test", the value and true; any
            // other key falls through to super.lookup, so the rest of the settings stay as they
            // were.
            override fun lookup(keyToFind: String): SettingSource.Result<String> =
                config[keyToFind]?.let { SettingSource.Result(keyToFind, "test", it, true) } ?: super.lookup(keyToFind)
        })
        val session = ObjectIdentifier(ObjectType("e"), "2")
        // The repository is taken after the settings source is replaced, so its reads see the
        // overridden keys.
        val repository = ProductCore.getInstance().getComponent(SessionComponentApi::class.java).syncRepository

        // the first read queues the fetch; a later one finds what it stored
        val status = ProgramStart.await { repository.fetchEvents(listOf(session)).blockingFirst().firstOrNull()?.value }
        // The cast fails the test if the extra data is not a SessionStatus; its text comes from
        // the "live" entry of the configured JSON.
        assertEquals("Live now", (status as app.schedule4.SessionStatus).text)
    }
}
