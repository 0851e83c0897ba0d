package app.adapter2

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.content.Event
import app.util.AppUtils
import app.util.DateUtil
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.Config

/**
 * Part 10's shared pieces through the screens that use them: session rows bound from the event
 * database, the web-link utility, date formatting.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AdaptersJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun rowAdapters_sessionRowsComeFromTheDatabase() {
        val texts = ProgramStart.visibleTexts(ProgramStart.open("/events"))
        assertTrue(texts.contains("Opening Keynote"))
        assertTrue(texts.contains("Data on Devices"))
    }

    @Test
    fun utilities_openWebLinkStartsTheBrowser() {
        ProgramStart.start()
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        AppUtils.openWebLink(app, "https://example.org/gold")
        val started: Intent = Shadows.shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/gold", started.dataString)
    }

    @Test
    fun dates_sessionTimesRoundTripThroughUtc() {
        ProgramStart.start()
        val start = Event(1).startDate
        assertEquals(start, DateUtil.parseUtcDateTime(DateUtil.formatUtcDateTime(start)))
    }
}
