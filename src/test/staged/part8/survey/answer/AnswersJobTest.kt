package survey.answer

import app.res.SurveysComponentApi
import app.survey.submit.SubmitDTO
import app.survey.submit.SurveySubmitResult
import app.sync.SyncPrefs
import backend.EventBackend
import backend.Part8Endpoints
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import survey4.LinkedObject

/**
 * Answers: an answer kept locally through the surveys component, then the survey submitted,
 * reaches the backend for the signed-in attendee.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class AnswersJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun answerIsKeptAndSubmitted() {
        ProgramStart.start()
        EventBackend.get().sessions["token-8"] = "8"
        SyncPrefs.putPreference("Sync_token", "token-8")
        SyncPrefs.putPreference("Sync_user_id", 8L)
        val surveys = ProductCore.getInstance().getComponent(SurveysComponentApi::class.java)
        val event = LinkedObject("event", ProductCore.getInstance().getComponent(AppInfoProvider::class.java).buildAppInfo().defaultEventCode.orEmpty())

        val kept = surveys.answerSubmitter()
            .submit(TextQuestionAnswerDTO("demo-survey", listOf(event), "q-text", null, "The keynote")).blockingGet()
        val submitted = surveys.submitSurveyUseCase().submit(SubmitDTO("demo-survey", listOf(event), true)).blockingLast()

        assertTrue(kept.toString(), kept is AnswerResult.Success)
        assertTrue(submitted.toString(), submitted is SurveySubmitResult.Success)
        val stored = EventBackend.get().part(Part8Endpoints::class.java).answers("token-8")
        assertTrue(stored.toString(), stored.values.toString().contains("The keynote"))
    }
}
