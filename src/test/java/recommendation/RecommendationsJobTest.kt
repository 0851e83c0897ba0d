/*
 * Tests the recommendations use case. After accepting the terms and starting, it fetches
 * recommendations for the type "e" from the backend, waiting up to 60 s for a non-empty emission.
 * It then fetches again with `useRemote = false`, which has to answer from what the first fetch
 * stored. The two results are compared by object id and phrase.
 */
package recommendation

import app.recommendations.Filter
import app.recommendations.FilteredRequest
import app.recommendations.ObjectTypeDTO
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import recommendation.app.RecommendationsComponent

/**
 * Recommendations: the recommendations component that RecommendationsModule registers fetches the
 * attendee's recommended sessions from the backend and stores them, so a later local-only request
 * gives the same ones.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class RecommendationsJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun recommendedSessionsAreFetchedAndStored() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        val useCase = ProductCore.getInstance().getComponent(RecommendationsComponent::class.java).createRecommendationsUseCase()
        // The same list is used for both requests, so the local request asks for exactly what the
        // remote one stored.
        val sessions = listOf(ObjectTypeDTO("e"))

        val fetched = runBlocking {
            // `first` with a predicate skips empty emissions. `withTimeoutOrNull` gives null after
            // 60 000 ms, so a slow backend fails on `assertNotNull` with a message instead of
            // hanging.
            withTimeoutOrNull(60_000) { useCase.fetch(FilteredRequest("eventbase", sessions, Filter())).first { it.recommendations.isNotEmpty() } }
        }?.recommendations
        assertNotNull("no recommended sessions from the backend within 60 s", fetched)
        // the backend seed recommends sessions 1 and 2, each with its phrase
        assertEquals(listOf("1", "2"), fetched!!.map { it.objectId })
        assertEquals("Matches your interests", fetched.first().recommendationPhrase)

        val stored = runBlocking {
            // Plain `first()`: the stored recommendations must already be in the first local
            // emission.
            useCase.fetch(FilteredRequest("eventbase", sessions, Filter(), useRemote = false)).first()
        }.recommendations
        // (the store keeps a missing subtype as the type itself: compare what the cells show)
        assertEquals(fetched.map { it.objectId to it.recommendationPhrase }, stored.map { it.objectId to it.recommendationPhrase })
    }
}
