package today.image

import b10.Response
import com.pritelor.library.feature.today.data.TodayImageResponse
import f10.GET
import f10.Path

interface TodayImageApi {
    /**
     * All three path values are required. The leading slash resolves the path from the root of the
     * base URL's host.
     */
    @GET("/v1/{cluster}/{appCode}/{eventCode}/today")
    suspend fun fetchTodayImage(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String,
    ): Response<TodayImageResponse>
}
