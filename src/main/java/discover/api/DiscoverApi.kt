/*
 * Declares a Retrofit suspend call that fetches a discover sequence by cluster, app code, event
 * code and id, sending If-None-Match so the server can answer conditionally.
 */
package discover.api

import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface DiscoverApi {
    @GET("/v1/{cluster}/{appCode}/{eventCode}/discover-sequence/{id}")
    suspend fun getDiscoverSequence(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String,
        @Path("id") sequenceId: String,
        @Header("If-None-Match") ifNoneMatch: String
    ): Response<DiscoverApiResponse>
}
