/*
 * Serves discover content from the local data source, first refreshing one sequence from the
 * remote source when the request names an id whose local copy has expired. A remote result is
 * saved locally before the local read, so the answer normally comes from local storage. The remote
 * result is returned only when the local read reports Loading. Model-clear, login and logout
 * events each launch clearExpired on the repository's scope.
 */
package app.discover.data

import app.content.ModelBootstrap
import app.bus.EventBus
import app.sync.AttendeeSyncManager
import app.util.AppUtils
import app.util.Logger
import discover.local.DiscoverLocalDataSource
import app.discover4.DiscoverRemoteDataSource
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class DefaultDiscoverRepository(
    private val localDataSource: DiscoverLocalDataSource,
    private val remoteDataSource: DiscoverRemoteDataSource,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main
    ),
) : DiscoverRepository,
    ModelBootstrap.ClearListener {

    companion object {
        private const val LOG_TAG = "DefaultDiscoverRepository"
    }

    init {
        // Registration is posted to the main thread, so the repository can be built on any thread.
        AppUtils.runOnMainThread { registerObservers() }
    }

    private fun registerObservers() {
        ModelBootstrap.addListener(this)
        EventBus.register(this)
    }

    override suspend fun getDiscoverItems(request: DiscoverRequest): Result {
        try {
            // This read only checks whether stored data is null; the result is not reused.
            var localAllItems = localDataSource.getAll()
            if (localAllItems is Result.Success) {
                if (localAllItems.data == null) {
                    // If data is null, clear cache
                    clearLocalCache()
                }
            }

            // Stays null unless the request is by id and that id is expired.
            var remoteScreenResult: Result? = null

            if (request is DiscoverRequest.DiscoverRequestById) {
                val requestId = request.id
                if (localDataSource.isExpired(requestId)) {
                    remoteScreenResult = updateDiscoverItems(requestId)
                }
            }

            // This read comes after any save in updateDiscoverItems, so freshly fetched data is
            // what gets returned.
            val result =
                when (request) {
                    is DiscoverRequest.DiscoverRequestById ->
                        localDataSource.getSequence(request.id)

                    else -> localDataSource.getAll()
                }
            when (result) {

                is Result.Success,
                is Result.Failure -> {
                    return result
                }

                is Result.Loading -> {
                    // With local Loading, a remote Success or Failure replaces it; if no fetch
                    // ran, the result is Loading.
                    return when (remoteScreenResult) {
                        is Result.Failure,
                        is Result.Success -> remoteScreenResult

                        else -> Result.Loading
                    }
                }

                is Result.Empty -> Logger.error(
                    LOG_TAG,
                    "Should not get DiscoverResponse.NotModified after read from local."
                )
            }

            // An Empty local result reaches here after being logged and is returned unchanged.
            return result
        } catch (e: Exception) {
            // Any exception from either data source becomes a Failure instead of propagating to
            // the caller.
            return Result.Failure(
                title = "An unexpected error occurred",
                error = e
            )
        }
    }

    private suspend fun updateDiscoverItems(requestId: String): Result {
        val remoteResults = remoteDataSource.fetchScreen(requestId)
        // Failure and Loading leave local storage untouched, but the result is still returned.
        when (remoteResults) {
            is Result.Success -> {
                localDataSource.saveSequence(
                    screen = remoteResults.data,
                    sequenceId = requestId
                )
            }

            is Result.Empty -> {
                // Empty keeps the stored sequence and only refreshes its timestamp.
                localDataSource.updateTimestamp(requestId)
            }

            else -> {
            }
        }

        return remoteResults
    }

    private suspend fun clearLocalCache() {
        localDataSource.clearExpired()
    }

    override fun onClear() {
        // The callback cannot suspend, so the clear is launched on the repository scope.
        coroutineScope.launch { clearLocalCache() }
    }

    @Subscribe
    fun onAttendeeLogin(onAttendeeLogin: AttendeeSyncManager.UserLoggedInEvent) {
        coroutineScope.launch { clearLocalCache() }
    }

    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeSyncManager.LogoutCompletedEvent) {
        coroutineScope.launch { clearLocalCache() }
    }
}
