/*
 * Declares the Retrofit endpoints of the event proxy service for authentication, favorites, web
 * surveys, registrations, recommendations and contact requests. Most paths carry a version and an
 * event code, and most requests identify the user through the X-EB-sso-id and X-EB-sso-token
 * headers; ProxyApiServiceProvider.getConfigInfo gathers these values and getProxyApi builds the
 * implementation. Every method returns Response<T>, so an HTTP error status does not throw:
 * callers check the status or hand the Response to RegistrationApi to read a body.
 */
package app.proxy.api

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.auth.data.response.ProxyAuthResponse
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ProxyApi {

    /**
     * The only endpoint here that sends no SSO headers.
     */
    @POST("/{version}/auth/{event_code}")
    suspend fun authenticate(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyAuthRequestBody
    ): Response<ProxyAuthResponse>

    @POST("/{version}/favs/{event_code}")
    suspend fun addFavorite(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Header("X-EB-sso-id") xEbSsoId: String,
        @Header("X-EB-sso-token") xEbSsoToken: String,
        @Body body: ProxyFavsRequestBody
    ): Response<ProxyFavsResponse>

    /**
     * Unlike the paths with a leading slash, which Retrofit resolves from the host root, this
     * relative path resolves against the base URL's own path, and its version is fixed in the path
     * rather than passed in. A null xEbSsoId makes Retrofit leave that header out.
     */
    @GET("v1/websurveys/{event_code}")
    suspend fun getWebSurvey(
        @Path("event_code") eventCode: String,
        @Header("X-EB-sso-id") xEbSsoId: String?,
        @Header("X-EB-sso-token") xEbSsoToken: String
    ): Response<ProxyWebSurveyResponse>

    @GET("/{version}/registrations/{event_code}")
    suspend fun getRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Header("X-EB-sso-id") xEbSsoId: String,
        @Header("X-EB-sso-token") xEbSsoToken: String
    ): Response<ProxyRegistrationGetResponse>

    /**
     * action fills a single path segment; Retrofit URL-encodes it, so a slash inside the value
     * does not add segments.
     */
    @PUT("/{version}/registrations/{event_code}/{action}")
    suspend fun updateRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Path("action") action: String,
        @Header("X-EB-sso-id") xEbSsoId: String,
        @Header("X-EB-sso-token") xEbSsoToken: String,
        @Body body: ProxyRegistrationRequest
    ): Response<ProxyRegistrationResponse>

    /**
     * Uses PATCH on the same path as getRegistration; what to drop or swap goes in the body.
     */
    @PATCH("/{version}/registrations/{event_code}")
    suspend fun dropSwapRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Header("X-EB-sso-id") xEbSsoId: String,
        @Header("X-EB-sso-token") xEbSsoToken: String,
        @Body body: ProxyRegistrationDropSwapRequest
    ): Response<ProxyRegistrationDropSwapResponse>

    /**
     * Either SSO header may be null, in which case Retrofit omits it; recsource is sent as the
     * subtype query parameter.
     */
    @GET("/{version}/recommendations/{event_code}")
    suspend fun getRecommendations(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Header("X-EB-sso-id") xEbSsoId: String?,
        @Header("X-EB-sso-token") xEbSsoToken: String?,
        @Query("type") type: String,
        @Query("subtype") recsource: String
    ): Response<ProxyRecommendationsResponse>

    /**
     * Retrofit binds parameters by annotation, not position, so placing the body first changes
     * nothing in the request.
     */
    @POST("v1/contact_me/{event_code}")
    suspend fun submitContactMe(
        @Body proxySubmitScheduleRequest: ProxySubmitContactMeRequest,
        @Path("event_code") eventCode: String,
        @Header("X-EB-sso-id") ssoId: String?,
        @Header("X-EB-sso-token") ssoToken: String?
    ): Response<ProxySubmitContactMeResponse>

}
