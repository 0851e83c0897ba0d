/*
 * Contract that DefaultGetJourneyActivitiesUseCase implements. Being an operator invoke, it is
 * called on the instance like a function.
 */
package attendee.journey

import app.attendee.ActivityListResult
import kotlinx.coroutines.flow.Flow

/**
 * Source of activity lists for the given id, with an optional cap on how many are returned.
 */
interface JourneyStatusSource {
    suspend operator fun invoke(limit: Int?, id: String) : Flow<ActivityListResult>
}
