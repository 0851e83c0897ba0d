/*
 * Fetches a database update for a group, with a subclass's planDownload choosing between a full
 * download, a diff download or nothing. update dispatches on that plan. Both download paths send
 * the planned OkHttp request asynchronously and suspend until DownloadCallback resumes them. They
 * reject a failed or bodiless response with HttpDatabaseUpdateError. The diff path splits the body
 * text into statements, while the full path wraps the body stream in a ProgressSource and asks
 * readBody for content, each returning a DatabaseManager.Update tagged with group and version.
 */
package app.database2

import app.database.error.DatabaseUpdateError
import app.database.error.HttpDatabaseUpdateError
import app.database.error.InvalidVersionDatabaseUpdateError
import app.progress.ProgressSource
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.suspendCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

abstract class DatabaseService(
    private val okHttpClient: OkHttpClient
) {

    /**
     * Decides from the group and the current version (null when there is none) which DownloadPlan
     * update follows; it runs before any download request.
     */
    @Throws(IOException::class)
    protected abstract suspend fun planDownload(
        group: String,
        currentVersion: Database.DatabaseVersion?
    ): DownloadPlan

    // Subclasses override this to supply the content of a full download.
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    protected open fun readBody(response: Response): String? = null

    /**
     * update's when has no else branch, so a new subclass here must also get a branch there.
     */
    sealed class DownloadPlan {
        data class FullDownload(
            val version: Database.DatabaseVersion,
            val size: Long,
            val request: Request
        ) : DownloadPlan()

        data class DiffDownload(
            val version: Database.DatabaseVersion,
            private val size: Long,
            val request: Request
        ) : DownloadPlan()

        /**
         * Makes update return null without any network call.
         */
        object UpToDate : DownloadPlan()
    }

    @Throws(
        DatabaseUpdateError::class,
        IOException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class
    )
    /**
     * Returns null when up to date, otherwise the Update built by the chosen download path; errors
     * from planning, HTTP or readBody propagate to the caller.
     */
    suspend fun update(
        group: String,
        currentVersion: Database.DatabaseVersion?
    ): DatabaseManager.Update? {
        return when (val plan = planDownload(group, currentVersion)) {
            is DownloadPlan.FullDownload -> downloadFull(
                group,
                plan.version,
                plan.size,
                plan.request
            )
            is DownloadPlan.DiffDownload -> downloadDiff(
                group,
                currentVersion,
                plan.version,
                plan.request
            )
            DownloadPlan.UpToDate -> null
        }
    }

    @Throws(IOException::class)
    private suspend fun downloadDiff(
        group: String,
        requiredVersion: Database.DatabaseVersion?,
        newVersion: Database.DatabaseVersion,
        request: Request
    ): DatabaseManager.Update {
        // A diff only applies on top of a known version, so a null current version is rejected
        // before the request is sent.
        if (requiredVersion == null) {
            throw InvalidVersionDatabaseUpdateError("Diff update requested with no current version")
        }
        val call = okHttpClient.newCall(request)
        // suspendCoroutine bridges OkHttp's enqueue: the coroutine waits until DownloadCallback
        // resumes it with the Response, or throws the IOException passed to onFailure.
        val response = suspendCoroutine<Response> { continuation ->
            val callback = DownloadCallback(continuation)
            call.enqueue(callback)
        }

        val body = response.body
        // Any non-2xx status or a missing body fails the update with the HTTP status code.
        if (!response.isSuccessful || body == null) {
            throw HttpDatabaseUpdateError(response.code)
        }
        // The whole diff is read into memory as one string before splitting.
        val diff = body.string()
        // Statements in a diff are separated by ";;;;;" with optional surrounding whitespace.
        val statements = diff.split(Regex("\\s*;;;;;\\s*"))
        // For example "A ;;;;; B ;;;;;" splits into "A", "B" and a trailing empty string, which is
        // passed on unchanged.
        return DatabaseManager.Update.DiffUpdate(statements, group, newVersion, requiredVersion)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    private suspend fun downloadFull(
        group: String,
        version: Database.DatabaseVersion,
        size: Long,
        request: Request
    ): DatabaseManager.Update {
        val call = okHttpClient.newCall(request)
        // Same callback bridge as the diff path: suspends until the response arrives or the
        // IOException is rethrown.
        val response = suspendCoroutine<Response> { continuation ->
            val callback = DownloadCallback(continuation)
            call.enqueue(callback)
        }
        val body = response.body

        if (!response.isSuccessful || body == null) {
            throw HttpDatabaseUpdateError(response.code)
        }

        // Progress is tracked against the planned size, which may be -1 when unknown.
        val progressSource = ProgressSource(body.source(), size)
        // The default readBody returns null, so content is null unless a subclass overrides it;
        // the body stream itself is handed on through the ProgressSource.
        val content = readBody(response)
        return DatabaseManager.Update.FullDatabaseUpdate(
            progressSource,
            group,
            version,
            content
        )
    }
}
