/*
 * Signs in, adds one web survey to the test backend's proxy endpoints and checks that the proxy
 * surveys screen shows its title.
 */
package surveys

import backend.EventBackend
import backend.LoginAndProxyEndpoints
import com.selbero.azimov.ProgramStart
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Web surveys: the proxy's web surveys screen (/proxy_surveys, elvafen.ProxyWebSurveysModule) lists the
 * web surveys that the proxy serves.
 */
@RunWith(RobolectricTestRunner::class)
class WebSurveysJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun webSurveysAreListed() {
        val main = ProgramStart.start()
        ProgramStart.signIn("8")
        // Added after sign-in and before routing, so the screen already finds the survey on its
        // first load.
        EventBackend.get().part(LoginAndProxyEndpoints::class.java).addWebSurvey("Session feedback", "https://127.0.0.1:38471/web/1", "new")

        val screen = ProgramStart.route("/proxy_surveys", main)
        // contains on the list of texts needs one visible text equal to the title exactly, not
        // merely containing it.
        ProgramStart.await { ProgramStart.visibleTexts(screen).takeIf { it.contains("Session feedback") } }
    }
}
