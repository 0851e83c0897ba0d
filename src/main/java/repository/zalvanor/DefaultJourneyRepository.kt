/*
 * Implements three activity operations over a local store and a remote source. findActivity reads
 * only local data. findActivities first refreshes from the network when the list already has
 * stored activities and the device is online. updateActivity writes statuses locally and schedules
 * a delayed sync. The shared state is syncJob: syncStatus cancels the previous job before it
 * launches a new one, so only the latest sync reaches the server. Every public read ends with a
 * local query.
 */
package repository.zalvanor

import app.zalvanor.JourneyRemoteSource
import app.util.Logger
import zalvanor.model.ActivityRequest
import zalvanor.model.JourneyActivityDTO
import zalvanor.model.JourneyStatusDTO
import com.pritelor.library.feature.discover.data.Response
import discover.repository.DiscoverRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads and writes activities through localSource; the network only updates local state, so
 * callers always read from local. The default scope uses a SupervisorJob, so one failed sync does
 * not cancel later ones.
 */
open class DefaultJourneyRepository(
    private val remoteSource: JourneyRemoteSource,
    private val localSource: DiscoverRepository,
    private val networkUtil: NetworkUtil = DefaultNetworkUtil(),
    private val timeoutMillis: Long = 5000L,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : DiscoverService {

    /**
     * Holds at most one sync; starting a new one cancels the previous job before it sends.
     */
    private var syncJob: Job? = null // Track ongoing sync

    // Scenario B: Fetch ONLY from Local. NO Network calls.
    override suspend fun findActivity(request: ActivityRequest.FindActivity): Response<List<JourneyActivityDTO>> {
        // Exceptions from the local store become a Failure response rather than propagating.
        return try {
            // Fetch only from Local.
            when (val local = localSource.fetchJourneyActivities(request.id)) {
                Response.Empty -> Response.Empty
                else -> local
            }
        } catch (e: Exception) {
            Response.Failure("An unexpected error occurred", error = e)
        }
    }

    // Scenario A: Update from the network when possible, then read Local
    override suspend fun findActivities(request: ActivityRequest.FindActivities): Response<List<JourneyActivityDTO>> {
        return try {
            // Loading marks that no refresh ran; the value is replaced only when the refresh below
            // runs.
            var apiCallStatus: Response<List<JourneyActivityDTO>> = Response.Loading

            // 1. Network Trigger: Only update if online AND activities already exist
            if (localSource.hasActivities(request.listId) && networkUtil.isOnline()) {
                // This awaits both the remote fetch and the status sync; a list with no stored
                // activities never reaches the network here.
                apiCallStatus = updateJourneyActivities(request.listId)
            }

            // 2. Local Return Strategy:
            // We return local data without a strict time limit or timeout, regardless of network.
            val result = when (val local = localSource.getJourneyActivities(request.count, request.listId)) {
                // apiCallStatus is the local read taken at the end of the sync. When this second
                // read is empty, a Success or Failure from that earlier read is returned instead;
                // Loading, meaning no refresh ran, gives Empty.
                Response.Empty -> {
                    // Checking if the status of the network call is Success or Failure
                    if (apiCallStatus == Response.Loading) {
                        Response.Empty
                    } else if (apiCallStatus is Response.Failure || apiCallStatus is Response.Success) {
                        apiCallStatus
                    } else {
                        Response.Empty
                    }
                }
                else -> local
            }

            result
        } catch (e: Exception) {
            Response.Failure("An unexpected error occurred", error = e)
        }
    }

    /**
     * Scenario C:
     * 1. Update local filters immediately to change status of cards.
     * 2. If activities exist, start a status sync in the background without waiting for it.
     * 3. Return current activities from Local DB.
     */
    override suspend fun updateActivity(request: ActivityRequest.UpdateActivity): Response<List<JourneyActivityDTO>> {
        // 1. Update local filters immediately (with overwrite = false)
        localSource.updateFilters(listOf(request.statuses), overwrite = false)

        // 2. Sync statuses with the remote source.
        if (localSource.hasActivities(request.listId)) {
            // Runs in the background; the returned local data may not yet reflect this sync.
            syncStatus(request.listId, overwrite = true)
        }

        // 3. Return local data
        return localSource.getJourneyActivities(listId = request.listId)
    }

    // Pushes local statuses to the API and refreshes local state from the response
    private suspend fun syncStatus(listId: String?, overwrite: Boolean = false, waitToFinish: Boolean = false): Response<List<JourneyActivityDTO>> {
        // When offline, no job is launched and nothing is cancelled; only local data is returned.
        if (!networkUtil.isOnline()) {
            return localSource.getJourneyActivities(listId = listId)
        }
        // A job still waiting in delay is stopped before it reads filters or sends anything; once
        // it has sent, cancelling only interrupts it at its next suspension point.
        syncJob?.cancel() // Cancel ongoing sync if new one comes in
        // The job runs in the repository's scope rather than the caller's, so it outlives this
        // call unless waitToFinish joins it.
        syncJob = scope.launch {
            // The delay lets rapid status changes collapse into one request, because each new call
            // cancels the waiting job. With 5000L, only a change left alone for five seconds is
            // sent.
            if (overwrite) {
                // Only updateActivity passes overwrite as true; the sync from
                // updateJourneyActivities skips the delay.
                delay(timeoutMillis)
            }

            // Filters are read after the delay, so the statuses sent include changes stored while
            // the job waited.
            val currentFiltersResponse = localSource.getDiscoverFilters()
            // Without stored filters an empty status object is still sent, and no data version is
            // read.
            val dataToSend = if (currentFiltersResponse !is Response.Success) {
                JourneyStatusDTO()
            } else {
                JourneyStatusDTO(
                    dataVersion = remoteSource.getDataVersion(),
                    statuses = currentFiltersResponse.data
                )
            }

            // Every response that is not a Success, Empty and Loading included, takes the logging
            // branch.
            when(val updateStatusResponse = remoteSource.updateJourneyActivityStatus(dataToSend)) {
                is Response.Success -> {
                    // Saved to local
                    val latestStatuses = updateStatusResponse.data.statuses
                    // The server's statuses replace local ones, unlike the merge done in
                    // fetchByKindC.
                    localSource.updateFilters(latestStatuses, overwrite = true)
                    // Delete activities table after a successful status update
                    localSource.deleteJourney(listId)
                    // The data version is saved only after local state is updated, so a failed
                    // step leaves the old version in place.
                    remoteSource.saveDataVersion(updateStatusResponse.data.dataVersion)
                }
                else -> {
                    // Failures are only logged; local filters and activities stay unchanged.
                    Logger.info("DefaultJourneyRepository",  "syncStatus: An error occurred $updateStatusResponse")
                }
            }
        }
        // When waitToFinish is set, the local read below comes after the job's writes.
        if (waitToFinish) {
            // Blocks until the sync finishes, or until it is cancelled by a newer sync.
            syncJob?.join()
        }
        // Return the latest local data
        return localSource.getJourneyActivities(listId = listId)
    }

    /**
     * Fetches activities from the remote source and stores them locally,
     * then syncs statuses and waits for the sync to finish.
     */
    private suspend fun updateJourneyActivities(listId: String): Response<List<JourneyActivityDTO>> {
        // coroutineScope makes the async children part of this call, so an exception from the
        // fetch is rethrown here, and findActivities turns it into a Failure.
        return coroutineScope {
            // Each async is awaited at once, so the fetch and the sync run one after the other,
            // not in parallel.
            val getActivitiesResponse = async {
                remoteSource.getJourneyActivities(listId)
            }
            val response = getActivitiesResponse.await()
            // A failed fetch still goes on to sync, so statuses are pushed even when activities
            // could not be refreshed.
            if (response is Response.Success) {
                // Saved under the list id before the sync starts; a successful sync then calls
                // deleteJourney for that same id.
                localSource.saveJourney(response.data, listId)
            }
            val updatedActivities = async {
                // overwrite defaults to false here, so there is no delay, and the job is joined
                // unless a newer sync cancels it first.
                syncStatus(listId, waitToFinish = true)
            }
            updatedActivities.await()
        }
    }

    /**
     * An empty companion, so extension functions can be declared on
     * DefaultJourneyRepository.Companion.
     */
    companion object
}
