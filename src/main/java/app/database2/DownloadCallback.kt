/*
 * Adapts OkHttp's Callback to a coroutine Continuation for DatabaseService, resuming it with the
 * Response on success or with the IOException on failure.
 */
package app.database2

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class DownloadCallback(private val continuation: Continuation<Response>) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        continuation.resume(response)
    }
}
