package surveys

import backend.EventBackend
import backend.Part3Endpoints
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Web surveys: the proxy's web surveys screen (/proxy_surveys, elvafen.ElvaFenModule) lists the
 * web surveys that the proxy serves.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class WebSurveysJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun webSurveysAreListed() {
        ProgramStart.start()
        EventBackend.get().part(Part3Endpoints::class.java).addWebSurvey("Session feedback", "https://127.0.0.1:38471/web/1", "new")

        val screen = ProgramStart.open("/proxy_surveys")
        for (i in 0 until 100) {
            if (ProgramStart.visibleTexts(screen).contains("Session feedback")) break
            ProgramStart.idle(); Thread.sleep(20)
        }

        assertTrue(ProgramStart.visibleTexts(screen).toString(), ProgramStart.visibleTexts(screen).contains("Session feedback"))
    }
}
