/*
 * A Retrofit interface with one GET request: the four path values build the URL, and the optional
 * hash goes in a header, which Retrofit leaves out when the hash is null. Wrapping the body in
 * Response lets callers read status codes such as 304 instead of getting an error.
 */
package app.theme.service

import app.theme.ThemeServiceResponse
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/**
 * Theme values of one feature of an event; the version hash goes out as If-None-Match, so an
 * unchanged theme answers 304.
 */
interface ThemeService {
    @GET("{cluster}/{appCode}/{eventCode}/theme/{feature}")
    fun get(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String,
        @Path("feature") feature: String,
        @Header("If-None-Match") versionHash: String?
    ): Single<Response<ThemeServiceResponse>>
}
