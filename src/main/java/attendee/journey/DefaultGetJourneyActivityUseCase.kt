/*
 * Fetches a single activity by id and emits one JourneyResult per collection of a cold flow. A
 * failure becomes JourneyError with the service's fields, and a success yields the first session
 * AgendaMapper maps from the data. Both an empty mapping and any other response kind become
 * JourneyIdle, so collectors cannot tell those two apart.
 */
package attendee.journey

import android.util.Log
import app.attendee.JourneyResult
import app.attendee.JourneyResult.ActivityResult
import app.attendee.JourneyResult.JourneyError
import app.attendee.JourneyResult.JourneyIdle
import app.feed.AgendaMapper
import zalvanor.model.ActivityRequest
import com.pritelor.library.feature.discover.data.Response
import java.util.NoSuchElementException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import repository.zalvanor.DiscoverService

class DefaultGetJourneyActivityUseCase(
    private val repository: DiscoverService,
    private val transformer: AgendaMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ActivityStatusQuery {

    /**
     * The request runs when the flow is collected, not on this dispatcher, because withContext
     * only covers building the flow.
     */
    override suspend fun invoke(id: String): Flow<JourneyResult> = withContext(dispatcher) {
        flow {
            // Uses findActivity with only the id, unlike the list use cases, which call
            // findActivities with a list id.
            when (val response = repository.findActivity(ActivityRequest.FindActivity(id = id))) {
                is Response.Failure -> emit(
                    response.run {
                        // Title, code, status, detail and error are copied unchanged from the
                        // failure response.
                        JourneyError(
                            title = title,
                            code = code,
                            status = status,
                            detail = detail,
                            error = error,
                        )
                    },
                )

                is Response.Success -> {
                    // first() throws NoSuchElementException when mapping yields no sessions; that
                    // case is caught and reported as idle instead of failing the flow.
                    try {
                        // Only the first mapped session is used; any further ones are dropped.
                        emit(ActivityResult(transformer.mapSessions(response.data).first()))
                    } catch (e: NoSuchElementException) {
                        // The exception is only logged at debug level; collectors see just
                        // JourneyIdle.
                        Log.d("DefaultGetJourneyActivityUseCase", "e: $e")
                        // first() is evaluated before emit is called, so on an empty mapping no
                        // ActivityResult is emitted ahead of JourneyIdle.
                        emit(JourneyIdle)
                    }
                }

                else -> emit(JourneyIdle)
            }
        }
    }

    companion object
}
