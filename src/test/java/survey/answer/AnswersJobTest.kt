/*
 * Runs the program signed in to check that a survey answer kept locally survives a failed submit.
 * The surveys component syncs first, and then an answer is stored through its answer submitter.
 * The backend is stopped, so the first submit fails. The backend is then hosted again and the user
 * signs in anew, so a second submit succeeds and the backend holds the answer text.
 */
package survey.answer

import app.res.SurveysComponentApi
import app.survey.submit.SubmitDTO
import app.survey.submit.SurveySubmitResult
import backend.EventBackend
import backend.SurveyEndpoints
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import survey4.LinkedObject

/**
 * Answers: with the surveys synced, an answer kept locally through the surveys component; a submit while the
 * backend can't be reached is refused and the answer stays kept; submitted again once online, it reaches the
 * backend for the signed-in attendee and comes back submitted.
 */
@RunWith(RobolectricTestRunner::class)
class AnswersJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun answerKeptOfflineIsResubmittedOnline() {
        ProgramStart.start()
        ProgramStart.signIn("8")
        val surveys = ProductCore.getInstance().getComponent(SurveysComponentApi::class.java)
        // the surveys sync first, as the surveys screen does (SurveyPresenter: the error stream, then the surveys)
        surveys.surveyErrors().errorStream().toList().blockingGet()
        // The linked event is the app's default event code, or an empty code when none is set.
        val event = LinkedObject("event", ProductCore.getInstance().getComponent(AppInfoProvider::class.java).buildAppInfo().defaultEventCode.orEmpty())
        val kept = surveys.answerSubmitter()
            .submit(TextQuestionAnswerDTO("demo-survey", listOf(event), "q-text", null, "The keynote")).blockingGet()
        // Each assertion uses the result's text as its message, so a failure shows the state that
        // was returned.
        assertTrue(kept.toString(), kept is AnswerResult.Success)

        EventBackend.stop()
        // blockingLast waits for the use case to finish and keeps only its final result.
        val offline = surveys.submitSurveyUseCase().submit(SubmitDTO("demo-survey", listOf(event), false)).blockingLast()
        assertTrue(offline.toString(), offline is SurveySubmitResult.Error)

        ProgramStart.host()
        // Sign-in is repeated after the backend is hosted again and before the second submit.
        ProgramStart.signIn("8")
        val submitted = surveys.submitSurveyUseCase().submit(SubmitDTO("demo-survey", listOf(event), false)).blockingLast()
        assertTrue(submitted.toString(), (submitted as SurveySubmitResult.Success).submitSurveyDTO.submitted)
        // Answers of the attendee signed in as "8" are read back under the key token-8.
        val stored = EventBackend.get().part(SurveyEndpoints::class.java).answers("token-8")
        assertTrue(stored.toString(), stored.values.toString().contains("The keynote"))
    }
}
