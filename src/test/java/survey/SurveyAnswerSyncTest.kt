/*
 * Connects the survey repository to an in-memory answer store, an in-memory version store and a
 * Retrofit answers client aimed at a local test backend. The test then drives the repository
 * through the submit use case. Answers saved to the fake store are what submit sends. What the
 * backend keeps is written back through saveSurveyAnswer, which replaces the earlier entry. The
 * answer version that the repository sets lands in answerVersion. The backend is started before
 * each test and stopped after it.
 */
package survey

import androidx.test.core.app.ApplicationProvider
import app.survey.LinkedObject
import app.survey.SurveyVersionStore
import app.survey.submit.SubmitDTO
import app.survey.submit.SubmitDTOTransformer
import app.survey.submit.SurveySubmitResult
import app.survey.submit.SurveySubmitUseCaseImpl
import app.survey.sync.RetrofitSurveyAnswersRepository
import backend.EventBackend
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import survey4.SurveyErrors

/**
 * Answers kept locally are sent to the backend on submit; what it keeps comes back and is stored
 * with the answers' data version.
 */
@RunWith(RobolectricTestRunner::class)
class SurveyAnswerSyncTest {
    /**
     * Answers as last saved, at most one entry per survey and linked-object list.
     */
    private val stored = mutableListOf<SurveyAnswer2>()
    /**
     * The answer data version; it stays empty until setAnswerVersion is called.
     */
    private var answerVersion = ""
    private val links = listOf(LinkedObject("event", "demo"))

    /** The local answer store (its SQLite form needs the database of the whole app). */
    private val local = object : SurveyLocalDataSource {
        override fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>, answer: SurveyAnswer<*>) =
            Flowable.just<SurveyResult>(SurveyResult.Success(surveyId, linkedObjects, answer))

        override fun saveSurveyAnswer(answer: SurveyAnswer2): Flowable<AnswerResult> {
            // A save replaces any entry for the same survey and the same linked objects, so a
            // written-back submission leaves a single entry.
            stored.removeAll { it.surveyId == answer.surveyId && it.linkedObjects == answer.linkedObjects }
            stored += answer
            return Flowable.just(AnswerResult.Success(listOf(answer)))
        }

        // Returns only the entries for this survey and these exact linked objects, which may be an
        // empty list.
        override fun loadAnswers(surveyId: String, linkedObjects: List<LinkedObject>) =
            Flowable.just<AnswerResult>(AnswerResult.Success(stored.filter { it.surveyId == surveyId && it.linkedObjects == linkedObjects }))
    }

    private val versions = object : SurveyVersionStore {
        // Survey versions are not under test: reads give an empty string and writes do nothing.
        override fun getSurveyVersion() = Single.just("")
        override fun setSurveyVersion(version: String?) = Completable.complete()
        override fun getAnswerVersion() = Single.fromCallable { answerVersion }
        // A null version is stored as an empty string.
        override fun setAnswerVersion(version: String?) = Completable.fromAction { answerVersion = version.orEmpty() }
    }

    private lateinit var repository: SurveyRepositoryImpl
    private lateinit var submit: SurveySubmitUseCaseImpl

    @Before
    fun up() {
        val backend = EventBackend.start(ApplicationProvider.getApplicationContext())
        val client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer attendee-1").build()) }
            .build()
        repository = SurveyRepositoryImpl(local, RetrofitSurveyAnswersRepository(client, backend.baseUrl()), versions, true)
        submit = SurveySubmitUseCaseImpl(object : SurveyErrors {
            override fun errorStream() = Flowable.empty<survey4.SurveyResult.Error>()
        }, repository, SubmitDTOTransformer())
    }

    @After
    fun down() = EventBackend.stop()

    @Test
    fun aSurveyWithoutAnswersIsRefused() {
        val result = submit.submit(SubmitDTO("demo-survey", listOf(survey4.LinkedObject("event", "demo")), false)).blockingLast()
        // With nothing in the local store, submit ends in an Error with this reason; blockingLast
        // waits for the final emission.
        assertEquals("Empty List returned from getAnswers()", (result as SurveySubmitResult.Error).reason?.message)
    }

    @Test
    fun submittedAnswersComeBackSubmittedWithIdsAndTheirVersion() {
        // The answers are saved without ids, as an answer kept locally has before it is sent.
        local.saveSurveyAnswer(SurveyAnswer2("demo-survey", links, false, listOf(StringAnswer("q-text", null, "The talks"), NumberAnswer("q-rating", null, 4))))

        val result = submit.submit(SubmitDTO("demo-survey", listOf(survey4.LinkedObject("event", "demo")), false)).blockingLast()

        assertTrue((result as SurveySubmitResult.Success).submitSurveyDTO.submitted)
        // single() fails if the write-back added a second entry instead of replacing the first.
        val kept = stored.single()
        assertEquals(listOf("q-text" to "The talks", "q-rating" to 4), kept.answers.map { it.surveyItemId to it.value })
        // Every answer that comes back carries a non-empty id.
        assertTrue(kept.answers.all { !it.answerId.isNullOrEmpty() })
        // The version the repository received is kept through setAnswerVersion.
        assertEquals("1", answerVersion)
        // The backend has exactly one submission filed under the token the interceptor sends.
        assertEquals(1, EventBackend.get().part(backend.SurveyEndpoints::class.java).answers("attendee-1").size)
    }
}
