/*
 * Declares one Retrofit GET that puts cluster, app code and event code into the path and returns
 * the whole Response around TodayImageResponse.
 */
package today.image

import retrofit2.Response
import com.pritelor.library.feature.today.data.TodayImageResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface TodayImageApi {
    @GET("/v1/{cluster}/{appCode}/{eventCode}/today")
    suspend fun fetchTodayImage(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String,
    ): Response<TodayImageResponse>
}
