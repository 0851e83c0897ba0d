/*
 * Starts a local EventBackend for each test and syncs its surveys with RemoteSurveyRepository over
 * OkHttp at the backend's base URL. It then maps every survey item with survey4's
 * SurveyItemMapper, passing a stored answer only to the question with the matching id. up must run
 * before the repository is built, and down stops the backend after each test.
 */
package app.survey2

import androidx.test.core.app.ApplicationProvider
import backend.EventBackend
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import survey.StringAnswer
import survey2.SurveyItemMapper
import survey4.LinkedObject
import survey4.RatingQuestionItem
import survey4.SingleSelectQuestionItem
import survey4.TextQuestionItem
import survey4.TrueFalseQuestionItem
import survey4.MultiSelectQuestionItem

/**
 * A synced survey's questions, as the survey screen gets them: each kind of question with its
 * options or range, and a stored answer attached to its question.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyQuestionsTest {
    @Before
    fun up() {
        EventBackend.start(ApplicationProvider.getApplicationContext())
    }

    @After
    fun down() = EventBackend.stop()

    @Test
    fun everyQuestionKindIsReadWithItsAnswer() {
        val remote = RemoteSurveyRepository(SurveyItemMapper(), OkHttpClient(), EventBackend.get().baseUrl())
        // A null version asks for a full sync; the cast throws if the result is not Success, which
        // fails the test.
        val synced = remote.fetchSurveys(null).blockingFirst() as RemoteSurveyResult.Success
        val survey = synced.surveys.single()
        assertEquals("Event feedback" to 5, survey.title to survey.surveyItems.size)

        val mapper = survey4.SurveyItemMapper()
        val link = listOf(LinkedObject("event", "demo"))
        // Only q-single has a stored answer (answer id a1, value o2); answers[it.id] gives null
        // for every other question.
        val answers = mapOf("q-single" to StringAnswer("q-single", "a1", "o2"))
        val items = survey.surveyItems.map { mapper.map(survey.id, link, it, answers[it.id]) }

        // The mapped items keep the backend's question order, and it!! fails the test if the
        // mapper returned null for any item.
        assertEquals(listOf(TextQuestionItem::class, SingleSelectQuestionItem::class, MultiSelectQuestionItem::class,
            RatingQuestionItem::class, TrueFalseQuestionItem::class), items.map { it!!::class })
        val single = items[1] as SingleSelectQuestionItem
        assertEquals(listOf("Day 1", "Day 2"), single.options.map { it.text })
        assertEquals("o2" to "a1", single.answer.value to single.answer.answerId)
        val rating = items[3] as RatingQuestionItem
        // The rating question's range is 1 to 5, with 3 preselected.
        assertEquals(listOf(1, 5, 3), listOf(rating.minValue, rating.maxValue, rating.defaultValue))
        assertEquals("Poor" to "Great", rating.minText to rating.maxText)
        // The version the next sync starts from; at that version the backend sends no surveys again.
        assertEquals(0, (remote.fetchSurveys(synced.version).blockingFirst() as RemoteSurveyResult.Success).surveys.size)
    }
}
