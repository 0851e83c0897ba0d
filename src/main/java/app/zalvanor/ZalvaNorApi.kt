package app.zalvanor

import com.pritelor.library.feature.discover.data.Response
import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorActivityStatusApiResponse
import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorListApiResponse
import com.pritelor.library.feature.discover.data.model.zalvanor.ZalvaNorStatusDataApi
import f10.Body
import f10.GET
import f10.POST
import f10.Path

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
