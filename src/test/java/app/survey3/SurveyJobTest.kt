package app.survey3

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import androidx.core.view.allViews
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import app.res.SurveyLayoutIds
import app.res.SurveyViewIds
import app.res.SurveysComponent
import app.res.SurveysComponentApi
import backend.EventBackend
import backend.SurveyEndpoints
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import survey.view.SliderViewHolder
import survey.view.TextQuestionViewHolder
import survey6.RatingQuestionAnswerViewModel
import survey6.SliderItem
import survey6.TextAnswer
import survey6.TextQuestionItem

/**
 * Survey: the surveys screen (/surveys) of a signed-in attendee shows the questions of the survey that the
 * backend syncs (SurveyEndpoints' demo survey) and keeps each answer; a submit that leaves the required text
 * question empty is refused (the screen shows its error state, the backend stores nothing); answered, the
 * survey's answers reach the backend.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun surveyIsAnsweredCheckedAndSubmitted() {
        val main = ProgramStart.start()
        ProgramStart.signIn("8")
        val first = open(main, null)
        (find(first.requireView()) { it is RadioButton && it.text.toString() == "Day 1" } as RadioButton).performClick()
        ProgramStart.await { kept().takeIf { "o1" in it } }
        submit(first)
        ProgramStart.await { ProgramStart.visibleTexts(first.requireActivity()).takeIf { "Surveys could not be loaded" in it } }
        assertTrue(answers().isEmpty())

        val second = open(main, first)
        assertTrue((find(second.requireView()) { it is RadioButton && it.text.toString() == "Day 1" } as RadioButton).isChecked)
        (find(second.requireView()) { it.id == R.id.answer_text } as EditText).setText("The talks")
        ProgramStart.await { kept().takeIf { "The talks" in it } }
        submit(second)
        val stored = ProgramStart.await { answers().takeIf { it.isNotEmpty() } }.values.toString()
        assertTrue(stored, "The talks" in stored && "o1" in stored)
    }

    /** Typed text and a moved slider reach the answer stream on the main thread, where the rows' answers are updated. */
    @Test
    fun typedTextAndAMovedSliderAnswerOnTheMainThread() {
        val main = ProgramStart.start()
        val inflate = { layout: Int -> LayoutInflater.from(main).inflate(layout, FrameLayout(main), false) }
        val text = TextQuestionViewHolder(inflate(SurveyLayoutIds.textQuestion))
        val typed = text.bind(TextQuestionItem("q-text", "What did you like most?", TextAnswer("demo-survey", emptyList(), "q-text", null, null))).test()
        val slider = SliderViewHolder(inflate(SurveyLayoutIds.slider))
        val rating = RatingQuestionAnswerViewModel("demo-survey", emptyList(), "q-rating", null, null)
        val moved = slider.bind(SliderItem("q-rating", "How was the event?", rating, 1, "Poor", 5, "Great", null, null)).test()
        text.itemView.findViewById<EditText>(R.id.answer_text).setText("The talks")
        slider.itemView.findViewById<View>(R.id.sb_survey_slider).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        ProgramStart.await { (typed.valueCount() == 1 && moved.valueCount() == 2).takeIf { it } }
        assertSame(Looper.getMainLooper().thread, typed.lastThread())
        assertSame(Looper.getMainLooper().thread, moved.lastThread())
    }

    /** Routes to the surveys screen and returns its (new) fragment once the survey's questions show. */
    private fun open(main: Activity, before: SurveyFragment?): SurveyFragment {
        val screen = ProgramStart.route("/surveys", main)
        val shown = ProgramStart.await { ProgramStart.fragment(screen, SurveyFragment::class.java).takeIf { it !== before } }
        ProgramStart.await { find(shown.requireView()) { it is android.widget.TextView && it.text.toString() == "Which day did you attend?" } }
        return shown
    }

    private fun submit(screen: SurveyFragment) {
        val list = screen.requireView().findViewById<RecyclerView>(SurveyViewIds.recyclerView)
        (ProgramStart.await { list.scrollToPosition(list.adapter!!.itemCount - 1); find(list) { it is Button && it.text.toString() == "Submit" } } as Button).performClick()
    }

    private fun find(view: View, what: (View) -> Boolean): View? = view.allViews.firstOrNull(what)

    /** The answer values kept on the device for the demo survey of the current event. */
    private fun kept(): List<Any?> {
        val event = ProductCore.getInstance().getComponent(AppInfoProvider::class.java).buildAppInfo().defaultEventCode.orEmpty()
        val surveys = ProductCore.getInstance().getComponent(SurveysComponentApi::class.java) as SurveysComponent
        val result = surveys.surveySyncRepository().loadAnswers("demo-survey", listOf(app.survey.LinkedObject("event", event))).blockingFirst(survey.AnswerResult.Success(emptyList()))
        return (result as? survey.AnswerResult.Success)?.surveyAnswers.orEmpty().flatMap { it.answers }.map { it.value }
    }

    private fun answers() = EventBackend.get().part(SurveyEndpoints::class.java).answers("token-8")
}
