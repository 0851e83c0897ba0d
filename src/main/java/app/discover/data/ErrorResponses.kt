/*
 * Turns a failed backend response body into a Failure through Moshi, reading only the first listed
 * error.
 */
package app.discover.data

import com.pritelor.library.feature.discover.data.Response
import com.squareup.moshi.Moshi
import okhttp3.ResponseBody

/**
 * Maps an error body of the event backend ({"error": [{title, code, status, detail}]}) to a
 * Failure; its first error gives the fields, and a body that can't be read keeps the exception.
 */
fun mapErrorResponse(body: ResponseBody): Response.Failure =
    try {
        // A new Moshi instance is built on each call; a null parse, a missing error key and an
        // empty list all lead to the plain Failure.
        val error = Moshi.Builder().build().adapter(Response.RemoteApiError::class.java)
            .fromJson(body.source())?.error?.firstOrNull()
        if (error == null) {
            Response.Failure()
        } else {
            // Detail messages are joined with newlines and null ones are skipped, so messages "a"
            // and "b" give "a\nb", and no detail gives an empty string.
            Response.Failure(
                title = error.title,
                code = error.code,
                status = error.status,
                detail = error.detail?.mapNotNull { it.message }?.joinToString("\n") ?: "",
            )
        }
    } catch (e: Exception) {
        // Any parse or read exception is kept inside the Failure rather than rethrown.
        Response.Failure(error = e)
    }
