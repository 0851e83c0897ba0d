package app.zalvanor

import retrofit2.Response
import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorActivityStatusApiResponse
import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorListApiResponse
import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorStatusDataApi
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Interface to define various API endpoints related to Attendee Journey
 */
interface ZalvaNorApi {

    /**
     * fetch ZalvaNor activities from remote
     */
    @GET("/v1/{cluster_group}/{app_code}/{event_code}/activities/{list_id}")
    suspend fun getActivities(@Path("cluster_group") clusterGroup: String,
                              @Path("app_code") appCode: String,
                              @Path("event_code") eventCode: String,
                              @Path("list_id") featureCode: String)
            : Response<ZalvaNorListApiResponse?>

    /**
     * update ZalvaNor activity status on Server
     */
    @POST("/v1/{cluster_group}/{app_code}/{event_code}/status_sync")
    suspend fun updateStatus(@Path("cluster_group") clusterGroup: String,
                             @Path("app_code") appCode: String,
                             @Path("event_code") eventCode: String,
                             @Body statusData: ZalvaNorStatusDataApi)
            : Response<ZalvaNorActivityStatusApiResponse?>

}
