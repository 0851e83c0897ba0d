package app.zalvanor

import com.pritelor.library.feature.discover.data.Response
import zalvanor.model.JourneyActivityDTO
import zalvanor.model.JourneyStatusDTO

/**
 * Remote access for attendee journey activities, plus a stored data version kept between calls.
 */
interface JourneyRemoteSource {

    /**
     * Fetches attendee journey related activities from remote server
     * @param featureCode identifier of the activity list to fetch
     * @return List of activities
     */
    suspend fun getJourneyActivities(featureCode: String): Response<List<JourneyActivityDTO>>

    /**
     * Gets the stored attendee journey data version
     */
    fun getDataVersion(): String?


    /**
     * Updates attendee journey activity status on remote server
     */
    suspend fun updateJourneyActivityStatus(journeyStatusDTO: JourneyStatusDTO)
    : Response<JourneyStatusDTO>


    /**
     * Saves the attendee journey data version.
     * @param dataVersion the data version to store.
     */
    suspend fun saveDataVersion(dataVersion: String?)
}
