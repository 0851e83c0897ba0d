/*
 * Suspending contract that turns a journey, an id and an optional limit into a flow of activity
 * list results.
 */
package attendee.journey

import app.attendee.ActivityListResult
import app.attendee.Journey
import kotlinx.coroutines.flow.Flow

interface UpdateActivityStatusUseCase {
    suspend operator fun invoke(journey: Journey, id: String, limit: Int? = null): Flow<ActivityListResult>
}
