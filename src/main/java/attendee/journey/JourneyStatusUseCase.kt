/*
 * Contract that DefaultGetAllJourneyActivitiesUseCase implements. Being an operator invoke, it is
 * called on the instance like a function.
 */
package attendee.journey

import app.attendee.ActivityListResult
import kotlinx.coroutines.flow.Flow

/**
 * limit defaults to null, meaning no cap, so callers pass id by name when omitting it.
 */
interface JourneyStatusUseCase {
    suspend operator fun invoke(limit: Int? = null, id: String) : Flow<ActivityListResult>
}
