/*
 * Retrofit declaration of one suspending GET that places the cluster, app code and event into the
 * path and returns the parsed sponsorship response.
 */
package app.sponsorship3

import com.pritelor.library.feature.sponsorship.data.remote.eventbase.EventbaseSponsorshipResponse
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit Interface Declaration for the Eventbase Sponsorship API.
 */
interface SponsorshipApi {
    @GET("/v1/{cluster}/{appcode}/{event}/schedule/promo")
    suspend fun fetchSponsorship(
        @Path("cluster") cluster: String,
        @Path("appcode") appCode: String,
        @Path("event") event: String
    ): EventbaseSponsorshipResponse
}
