package discover.repository

import zalvanor.model.ZalvaNorActivityDTO
import zalvanor.model.ZalvaNorActivityStatusDTO
import com.pritelor.library.feature.discover.data.Response

/**
 * Repository for attendee journey activities and discover filter statuses, keyed by journey id.
 */
interface DiscoverRepository {
    suspend fun fetchJourneyActivities(journeyId: String): Response<List<ZalvaNorActivityDTO>>
    /**
     * Offset defaults to null; journeyId has no default, so callers passing only a journey id must
     * name the argument.
     */
    suspend fun getZalvaNorActivities(offset: Int? = null, listId: String?): Response<List<ZalvaNorActivityDTO>>
    suspend fun saveZalvaNor(activities: List<ZalvaNorActivityDTO>, journeyId: String)
    fun deleteZalvaNor(journeyId: String?)
    /**
     * Not suspending, unlike the fetch and save calls.
     */
    fun hasActivities(journeyId: String?): Boolean
    suspend fun getDiscoverFilters(): Response<List<ZalvaNorActivityStatusDTO>>
    /**
     * setAllDeselected is passed alongside the statuses to update.
     */
    suspend fun updateFilters(filterStatuses: List<ZalvaNorActivityStatusDTO>, overwrite: Boolean)
}
