/*
 * Talks to the attendee journey service through a JourneyApi proxy built from the injected
 * Retrofit client, and keeps a data version string in the default PreferenceStore. Both network
 * calls read the cluster group, app code and event code from freshly built app info. Each returns
 * Response.Empty when the cluster group or event code is missing. Otherwise it maps the Retrofit
 * reply: success bodies go through the zalvanor model mappers, and errors through
 * mapErrorResponse. This class only stores and reads the data version and never compares it.
 */
package app.zalvanor

import retrofit2.Retrofit
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.discover.data.Response
import app.content.PreferenceStore
import discover.config.DiscoverConfig
import app.discover.data.mapErrorResponse
import zalvanor.model.JourneyActivityDTO
import zalvanor.model.toActivities
import zalvanor.model.JourneyStatusDTO
import zalvanor.model.toApiStatusData
import zalvanor.model.toStatusData

/**
 * Default [JourneyRemoteSource] implementation
 */
class DefaultJourneyRemoteSource(private val config: DiscoverConfig,
                                         private val appInfoProvider: AppInfoProvider,
                                         private val retrofitClient: Retrofit) : JourneyRemoteSource {

    /**
     * Preference key under which the data version string is kept.
     */
    companion object {
        /**
         * Shared by getDataVersion and saveDataVersion, so both use the same preference entry.
         */
        const val PREFERENCE_DATA_VERSION = "com.pritelor.attendee_journey.DATA_VERSION"
    }

    /**
     * Fetches attendee journey related activities from remote server
     * @param featureCode identifier of the activity list to fetch
     * @return List of activities
     */
    override suspend fun getJourneyActivities(
        featureCode: String
    ): Response<List<JourneyActivityDTO>> {
        // Both the cluster group and the event code form part of the URL path, so if either is
        // null or empty no request is made and Empty is returned.
        val appInfo = appInfoProvider.buildAppInfo()
        val clusterGroup = appInfo.clusterGroup
        if (clusterGroup.isNullOrEmpty()) {
            return Response.Empty
        }
        val eventCode = appInfo.eventCode
        if (eventCode.isNullOrEmpty()) {
            return Response.Empty
        }
        // Each call makes a new JourneyApi proxy from the injected Retrofit, which supplies the
        // client and base URL.
        val journeyApi = retrofitClient
            .create(JourneyApi::class.java)
        // appCode goes into the path as given; only the cluster group and event code are checked
        // above.
        val response = journeyApi.getActivities(clusterGroup, appInfo.appCode, eventCode ,featureCode)
        // A successful reply with no body or no activity list yields an empty list rather than
        // Empty.
        return if (response.isSuccessful) {
            // toActivities turns the API list into JourneyActivityDTO items. It runs only when
            // both the body and activitiesList are non-null.
            Response.Success(response.body()?.activitiesList?.let {
                it.toActivities()
            } ?: listOf())
        } else {
            // Error bodies are mapped to a response; with no error body a plain Failure is
            // returned.
            response.errorBody()?.let { mapErrorResponse(it) } ?: Response.Failure()
        }
    }

    /**
     * Gets the stored attendee journey data version
     */
    override fun getDataVersion(): String? {
        // Null until saveDataVersion has stored a value.
        return PreferenceStore.getDefault().getString(PREFERENCE_DATA_VERSION, null)
    }

    /**
     * Updates attendee journey activity status on remote server
     */
    override suspend fun updateJourneyActivityStatus(journeyStatusDTO: JourneyStatusDTO)
    : Response<JourneyStatusDTO> {
        // Same guard as the fetch: missing cluster group or event code returns Empty without
        // calling the server.
        val appInfo = appInfoProvider.buildAppInfo()
        val clusterGroup = appInfo.clusterGroup
        if (clusterGroup.isNullOrEmpty()) {
            return Response.Empty
        }
        val eventCode = appInfo.eventCode
        if (eventCode.isNullOrEmpty()) {
            return Response.Empty
        }
        val journeyApi = retrofitClient
            .create(JourneyApi::class.java)
        // toApiStatusData converts the DTO into the API body shape before it is posted.
        val response = journeyApi.updateStatus(clusterGroup, appInfo.appCode, eventCode ,
                journeyStatusDTO.toApiStatusData())
        // A successful reply without data yields a default status object, so callers cannot tell
        // it apart from an empty status.
        return if (response.isSuccessful) {
            // toStatusData maps the reply's data back into a JourneyStatusDTO.
            Response.Success(response.body()?.data?.let {
                it.toStatusData()
            } ?: JourneyStatusDTO())
        } else {
            // Same error mapping as the fetch: mapErrorResponse when an error body exists,
            // otherwise a bare Failure.
            response.errorBody()?.let { mapErrorResponse(it) } ?: Response.Failure()
        }
    }

    /**
     * Saves the attendee journey data version.
     * @param dataVersion the data version to store.
     */
    override suspend fun saveDataVersion(dataVersion: String?) {
        // Overwrites any earlier version under the same key.
        PreferenceStore.getDefault().putString(PREFERENCE_DATA_VERSION, dataVersion)
    }

}
