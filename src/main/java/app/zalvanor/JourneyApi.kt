package app.zalvanor

import retrofit2.Response
import com.pritelor.library.feature.discover.data.model.zalvanor.JourneyActivityStatusApiResponse
import com.pritelor.library.feature.discover.data.model.zalvanor.JourneyListApiResponse
import com.pritelor.library.feature.discover.data.model.zalvanor.JourneyStatusDataApi
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Interface to define various API endpoints related to Attendee Journey
 */
interface JourneyApi {

    /**
     * fetch Journey activities from remote
     */
    @GET("/v1/{cluster_group}/{app_code}/{event_code}/activities/{list_id}")
    suspend fun getActivities(@Path("cluster_group") clusterGroup: String,
                              @Path("app_code") appCode: String,
                              @Path("event_code") eventCode: String,
                              @Path("list_id") featureCode: String)
            : Response<JourneyListApiResponse?>

    /**
     * update Journey activity status on Server
     */
    @POST("/v1/{cluster_group}/{app_code}/{event_code}/status_sync")
    suspend fun updateStatus(@Path("cluster_group") clusterGroup: String,
                             @Path("app_code") appCode: String,
                             @Path("event_code") eventCode: String,
                             @Body statusData: JourneyStatusDataApi)
            : Response<JourneyActivityStatusApiResponse?>

}
