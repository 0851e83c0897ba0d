/*
 * Declares suspending calls that fetch, read and save journey activities and discover filter
 * statuses, mostly wrapped in Response, plus non-suspending calls to delete a journey and check it
 * for activities.
 */
package discover.repository

import zalvanor.model.JourneyActivityDTO
import zalvanor.model.JourneyActivityStatusDTO
import com.pritelor.library.feature.discover.data.Response

interface DiscoverRepository {
    suspend fun fetchJourneyActivities(journeyId: String): Response<List<JourneyActivityDTO>>
    /**
     * Because offset has a default but listId comes after it without one, callers that skip offset
     * must pass listId by name.
     */
    suspend fun getJourneyActivities(offset: Int? = null, listId: String?): Response<List<JourneyActivityDTO>>
    suspend fun saveJourney(activities: List<JourneyActivityDTO>, journeyId: String)
    fun deleteJourney(journeyId: String?)
    fun hasActivities(journeyId: String?): Boolean
    suspend fun getDiscoverFilters(): Response<List<JourneyActivityStatusDTO>>
    suspend fun updateFilters(filterStatuses: List<JourneyActivityStatusDTO>, overwrite: Boolean)
}
