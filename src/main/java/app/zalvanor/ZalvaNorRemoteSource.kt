package app.zalvanor

import com.pritelor.library.feature.discover.data.Response
import zalvanor.model.ZalvaNorActivityDTO
import zalvanor.model.ZalvaNorStatusDTO

/**
 * Remote access for attendee journey activities, plus a stored data version kept between calls.
 */
interface ZalvaNorRemoteSource {

    /**
     * Fetches attendee journey related activities from remote server
     * @param featureCode identifier of the activity list to fetch
     * @return List of activities
     */
    suspend fun getZalvaNorActivities(featureCode: String): Response<List<ZalvaNorActivityDTO>>

    /**
     * Gets the stored attendee journey data version
     */
    fun getDataVersion(): String?


    /**
     * Updates attendee journey activity status on remote server
     */
    suspend fun updateZalvaNorActivityStatus(zalvaNorStatusDTO: ZalvaNorStatusDTO)
    : Response<ZalvaNorStatusDTO>


    /**
     * Saves the attendee journey data version.
     * @param dataVersion the data version to store.
     */
    suspend fun saveDataVersion(dataVersion: String?)
}
