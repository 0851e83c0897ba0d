package app.survey3

import app.sync.SyncPrefs
import backend.EventBackend
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Survey: the surveys screen (/surveys) of a signed-in attendee shows the questions of the survey
 * that the backend syncs (Part8Endpoints' demo survey).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class SurveyJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun surveyQuestionsAreShown() {
        ProgramStart.start()
        EventBackend.get().sessions["token-8"] = "8"
        SyncPrefs.putPreference("Sync_token", "token-8")
        SyncPrefs.putPreference("Sync_user_id", 8L)

        val screen = ProgramStart.open("/surveys")
        for (i in 0 until 100) {
            if (ProgramStart.visibleTexts(screen).contains("What did you like most?")) break
            ProgramStart.idle(); Thread.sleep(20)
        }

        val texts = ProgramStart.visibleTexts(screen)
        assertTrue(texts.toString(), texts.contains("What did you like most?"))
        assertTrue(texts.toString(), texts.contains("Which day did you attend?"))
    }
}
