/*
 * Asks a remote endpoint whether the local attendee database needs updating, and turns the answer
 * into a plan: up to date, full SQLite download or diff download. planDownload calls the lazily
 * built Retrofit API. It decides the plan from the path segments of the returned content URL, then
 * hands off to a parse helper. That helper builds an OkHttp request carrying the same bearer
 * header. Failed or empty replies and bad versions are raised as HttpDatabaseUpdateError.
 */
package com.pritelor.database.attendee

import android.content.Context
import app.attendee2.AttendeeVersion
import app.database.error.HttpDatabaseUpdateError
import app.database.error.InvalidVersionDatabaseUpdateError
import app.database2.Database
import app.database2.DatabaseService
import app.util.HashUtil
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import com.pritelor.core.model.ProductCore
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import java.util.Locale
import session.UserManager
import session.mainAccount
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

class AttendeeDatabaseService(
    private val context: Context,
    private val userManager: UserManager,
    private val baseUrl: String,
    okHttpClient: OkHttpClient
) : DatabaseService(okHttpClient) {

    /**
     * Built on the first getApi call and reused afterwards. It shares the OkHttp client given to
     * the base class.
     */
    private val apiLazy = lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(AttendeeApi::class.java)
    }

    override suspend fun planDownload(path: String, version: Database.DatabaseVersion?): DownloadPlan {
        // A null version means there is no local copy yet. Retrofit leaves a null @Query value out
        // of the URL, so the version parameter is simply not sent.
        if (version != null && version !is AttendeeVersion) throw InvalidVersionDatabaseUpdateError("Invalid version type")

        val lang = Locale.getDefault().language

        // With no main account, the template yields the literal text "Bearer null".
        val authHeader = "Bearer ${userManager.mainAccount?.token}"
        val result = getApi().getUpdates(version?.toString(), lang, authHeader)
        val body = result.body()

        if (result.isSuccessful && body != null) {
            // A missing value, or content that does not parse as an HTTP(S) URL, becomes null and
            // is treated as up to date.
            val url = body.content?.let { it.toHttpUrlOrNull() }

            if (url == null) {
                return DownloadPlan.UpToDate
            } else if (url.pathSegments.contains("sqlite")) {
                return parseSqliteResponse(body, result)
            } else if (url.pathSegments.contains("diff")) {
                return parseDiffResponse(body, result)
            } else {
                return DownloadPlan.UpToDate
            }
        }

        // Reached on a non-2xx status or an empty body. The server's error_code is preferred over
        // the HTTP status code.
        throw HttpDatabaseUpdateError(body?.errorCode ?: result.code(), body?.msg)
    }

    private fun parseSqliteResponse(
        body: AttendeeUpdateResponse,
        result: Response<AttendeeUpdateResponse>
    ): DownloadPlan {
        body.content?.let { content ->
            content.toHttpUrlOrNull()?.let { url ->
                val version = AttendeeVersion.parse(body.version)
                    ?: throw HttpDatabaseUpdateError(body.errorCode ?: result.code(), "Invalid version")

                val authHeader = "Bearer ${userManager.mainAccount?.token}"
                val httpUrlRequest = Request.Builder()
                    .url(url)
                    .header("X-EB-Attendee-Auth", authHeader)
                    .build()

                // An explicit JSON null size becomes -1. An absent size keeps the data-class
                // default of 0.
                return DownloadPlan.FullDownload(version, body.size ?: -1, httpUrlRequest)
            }
        }

        // Reached when content is missing or is not a URL.
        throw HttpDatabaseUpdateError(body.errorCode ?: result.code(), "Invalid content url")
    }

    /**
     * Mirrors parseSqliteResponse, but its errors carry the HTTP status and message instead of
     * error_code.
     */
    private fun parseDiffResponse(
        body: AttendeeUpdateResponse,
        result: Response<AttendeeUpdateResponse>
    ): DownloadPlan {
        body.content?.let { content ->
            content.toHttpUrlOrNull()?.let { url ->
                val version = AttendeeVersion.parse(body.version)
                    ?: throw HttpDatabaseUpdateError(result.code(), result.message())

                val authHeader = "Bearer ${userManager.mainAccount?.token}"
                val httpUrlRequest = Request.Builder()
                    .url(url)
                    .header("X-EB-Attendee-Auth", authHeader)
                    .build()

                return DownloadPlan.DiffDownload(version, body.size ?: -1, httpUrlRequest)
            }
        }

        throw HttpDatabaseUpdateError(result.code(), result.message())
    }

    override fun readBody(response: okhttp3.Response): String? {
        // HMAC over the second ":::"-separated part of the X-Db-Info header
        return response.headers["X-Db-Info"]?.let {
            // For "a:::b:::c" this yields "b". A header without ":::" throws
            // IndexOutOfBoundsException, and a missing header makes the method return null.
            val airlockType = it.split(":::")[1]

            return@let HashUtil.hmac(ProductCore.getInstance().variant, airlockType, "HmacSHA256")
        }
    }

    private fun getApi(): AttendeeApi {
        return apiLazy.value
    }

    /**
     * The defaults apply only when a key is absent from the JSON. The generated adapter below
     * tracks which keys were absent.
     */
    @JsonClass(generateAdapter = true)
    data class AttendeeUpdateResponse(
        val msg: String?,
        val version: String? = null,
        val content: String? = null,
        val size: Long? = 0,
        @Json(name = "schema_version")
        val schemaVersion: String? = null,
        @Json(name = "error_code")
        val errorCode: Int? = null
    )

    interface AttendeeApi {
        @GET("v1/attendee-list/get-updates")
        suspend fun getUpdates(
            @Query("version") version: String?,
            @Query("lang") lang: String?,
            @Header("X-EB-Attendee-Auth") authHeader: String?
        ): Response<AttendeeUpdateResponse>
    }
}
