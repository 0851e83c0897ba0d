/*
 * Models the outcome of a data request as a sealed set of success, loading, empty and failure
 * states, and holds the JSON shapes of a remote error body that the Moshi adapters beside it read
 * and write.
 */
package com.pritelor.library.feature.discover.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlin.jvm.Transient

sealed class Response<out T> {

    data class Success<out T>(val data: T) : Response<T>()
    /**
     * Loading, Empty and Failure extend Response<Nothing>, so with the covariant T each can stand
     * for a Response of any data type.
     */
    object Loading : Response<Nothing>()
    object Empty : Response<Nothing>()

    data class Failure(
        val title: String? = "",
        val code: String? = "",
        val status: Int? = 0,
        val detail: String? = "",
        val error: Exception? = null
    ) : Response<Nothing>() {
        override fun toString(): String =
            "Error(title=$title, code=$code, status=$status, detail=$detail, error=$error)"
    }

    @JsonClass(generateAdapter = true)
    data class RemoteApiError(val error: List<RemoteError>)

    @JsonClass(generateAdapter = true)
    data class RemoteError(
        val title: String,
        val code: String,
        val status: Int,
        val detail: List<Detail>? = listOf()
    )

    @JsonClass(generateAdapter = true)
    data class Detail(
        @Transient val loc: List<String> = listOf(),  // Transient will make the field unparseable
        @Json(name = "msg") val message: String? = null,
        @Transient val type: String? = null // Transient will make the field unparseable
    )

}
