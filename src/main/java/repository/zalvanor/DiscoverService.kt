/*
 * Declares suspending calls to find, fetch one or update journey activities. Each call takes its
 * own ActivityRequest subtype and returns a list of activity DTOs inside Response, even for a
 * single activity.
 */
package repository.zalvanor

import zalvanor.model.ActivityRequest
import zalvanor.model.JourneyActivityDTO
import com.pritelor.library.feature.discover.data.Response

interface DiscoverService {
    suspend fun findActivities(request: ActivityRequest.FindActivities): Response<List<JourneyActivityDTO>>

    suspend fun findActivity(request: ActivityRequest.FindActivity): Response<List<JourneyActivityDTO>>

    suspend fun updateActivity(request: ActivityRequest.UpdateActivity): Response<List<JourneyActivityDTO>>
}
