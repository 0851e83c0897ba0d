/*
 * Asks a schedule update endpoint whether a newer database exists for a product, and turns its
 * JSON reply into a DownloadPlan. planDownload first checks the installed version's type. It then
 * calls the Retrofit API, which is built lazily from baseUrl and the shared OkHttpClient. A failed
 * reply raises HttpDatabaseUpdateError with details from the error body or the HTTP status;
 * otherwise the reply's type sends it to parseSqlite or parseChangelist. Both build an OkHttp
 * Request for the returned content URL without executing it, and the plan carries that request
 * with the target version and size.
 */
package com.pritelor.database.schedule

import app.database.error.HttpDatabaseUpdateError
import app.database.error.InvalidVersionDatabaseUpdateError
import app.database2.Database
import app.database2.DatabaseService
import app.database3.VersionNumber
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import okio.buffer
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.io.IOException
import java.util.Locale

class ScheduleDatabaseService(private val baseUrl: String, okHttpClient: OkHttpClient) : DatabaseService(okHttpClient) {
    interface ScheduleApi {
        /**
         * Retrofit leaves out a query parameter whose value is null, so a call with no installed
         * version sends only pid.
         */
        @GET("v1/admin/product/database/get-updates/")
        suspend fun getUpdates(@Query("pid") pid: String, @Query("version") version: String?): Response<ScheduleUpdateResponse>
    }

    /**
     * Defaults apply when a field is missing from the JSON; the default type "nochange" makes
     * planDownload report UpToDate.
     */
    @JsonClass(generateAdapter = true)
    data class ScheduleUpdateResponse(
        val msg: String?,
        val version: String = "0.0",
        val status: String? = null,
        val type: String = "nochange",
        val content: String? = null,
        val size: Long = 0L,
        @Json(name = "error_code") val errorCode: Int? = null
    )

    /**
     * Built on the first planDownload and reused afterwards; Retrofit rejects a base URL that does
     * not end in '/' at that point.
     */
    private val api by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(ScheduleApi::class.java)
    }

    override suspend fun planDownload(pid: String, version: Database.DatabaseVersion?): DownloadPlan {
        // Only a VersionNumber, or null for no local copy, is accepted, because its toString
        // becomes the version query value.
        if (version !== null && version !is VersionNumber) {
            throw InvalidVersionDatabaseUpdateError("Invalid version type")
        }

        // The locale language is appended, so pid "sched" under language "de" is sent as
        // "sched_de".
        val request = pid + "_" + Locale.getDefault().language
        val response = api.getUpdates(request, version?.toString())

        val body = response.body()
        val errorBody = response.errorBody()

        return if (!response.isSuccessful || body == null) {
            // unsuccessful response or missing body
            val errorResponse = parseErrorBody(errorBody)

            // Details from the error body take priority: its error_code and msg are used when it
            // parses, with the HTTP status code as fallback for a missing error_code.
            if (errorResponse !== null) {
                val code = errorResponse.errorCode ?: response.code()
                throw HttpDatabaseUpdateError(code, errorResponse.msg)
            }

            // Reached when the error body is absent or unparseable, or a success came without a
            // body; the HTTP status code is used then.
            val code = body?.errorCode ?: response.code()
            val msg = body?.msg
            throw HttpDatabaseUpdateError(code, msg)
        } else {
            // Any other type, including the default "nochange", means nothing to download.
            when (body.type) {
                "sqlite" -> parseSqlite(body, response)
                "changelist" -> parseChangelist(body, response)
                else -> DownloadPlan.UpToDate
            }
        }
    }

    private fun parseChangelist(
        body: ScheduleUpdateResponse,
        response: Response<ScheduleUpdateResponse>
    ): DownloadPlan {
        // Each failure in this method reports the HTTP status and message of the otherwise
        // successful response, not the body's error_code.
        if (body.content == null) {
            val code = response.code()
            val msg = response.message()
            throw HttpDatabaseUpdateError(code, msg)
        }

        val contentUrl = body.content.toHttpUrlOrNull() ?: run {
            val code = response.code()
            val msg = response.message()
            throw HttpDatabaseUpdateError(code, msg)
        }

        val request = Request.Builder()
            .url(contentUrl)
            .build()
        // the target version follows the first "-"
        val v = body.version.split("-", limit = 2)
        // A version such as "12-15" splits into "12" and "15", giving target 15; "15" with no dash
        // yields one part and is rejected.
        if (v.size != 2) {
            val code = response.code()
            val msg = response.message()
            throw HttpDatabaseUpdateError(code, msg)
        }

        // A non-numeric target such as in "12-x" fails here.
        val targetVersion = v[1].toLongOrNull() ?: run {
            val code = response.code()
            val msg = response.message()
            throw HttpDatabaseUpdateError(code, msg)
        }
        return DownloadPlan.DiffDownload(VersionNumber(targetVersion), body.size, request)
    }

    private fun parseSqlite(
        body: ScheduleUpdateResponse,
        response: Response<ScheduleUpdateResponse>
    ): DownloadPlan {
        // Unlike changelists, failures here prefer the body's error_code and carry a fixed
        // message.
        if (body.content == null) {
            val code = body.errorCode ?: response.code()
            throw HttpDatabaseUpdateError(code, "Invalid content url")
        }

        val contentUrl = body.content.toHttpUrlOrNull() ?: run {
            val code = body.errorCode ?: response.code()
            throw HttpDatabaseUpdateError(code, "Invalid content url")
        }
        // The version is read as a decimal and truncated, so "3.0" and "3.9" both give 3, while
        // "abc" fails.
        val targetVersion = body.version.toDoubleOrNull()?.toLong() ?: run {
            val code = body.errorCode ?: response.code()
            throw HttpDatabaseUpdateError(code, "Invalid version")
        }

        val request = Request.Builder()
            .url(contentUrl)
            .build()
        return DownloadPlan.FullDownload(VersionNumber(targetVersion), body.size, request)
    }

    /**
     * Returns null when there is no error body or reading it throws IOException; a new Moshi
     * instance is built on each call.
     */
    private fun parseErrorBody(errorBody: ResponseBody?): ScheduleUpdateResponse? {
        return try {
            errorBody?.let {
                Moshi.Builder().build().adapter(ScheduleUpdateResponse::class.java)
                    .fromJson(it.source().buffer())
            }
        } catch (e: IOException) {
            null
        }
    }
}
