/*
 * Suspending lookup that returns a flow of journey results for an id.
 */
package attendee.journey

import app.attendee.JourneyResult
import kotlinx.coroutines.flow.Flow

interface ActivityStatusQuery {
    suspend operator fun invoke(id: String) : Flow<JourneyResult>
}
