package app.access

import app.bus.EventBus
import app.database2.DatabaseManager
import app.database2.DatabaseService
import com.squareup.otto.Subscribe
import app.progress.Progress
import app.progress.UNKNOWN
import app.sync.AttendeeSyncManager
import app.util.AppUtils
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class DatabaseUpdateUseCase(
	scope: CoroutineScope,
	private val databaseManager: DatabaseManager,
	private val databaseService: DatabaseService,
	private val config: CleanupConfig,
	private val now: () -> Long
	) {
	private val currentRequest = MutableStateFlow<Request?>(null)
	private val progress = MutableStateFlow<State?>(null)
	private val requests = Channel<DeferredRequest>()

	private val lastUpdated = mutableMapOf<String, Long>()

	init {
		// Registration with EventBus runs on the main thread.
		AppUtils.runOnMainThread {
			EventBus.register(this)
		}

		// Requests are processed one at a time, in the order they were sent.
		scope.launch {
			for (deferredRequest in requests) {
				currentRequest.value = deferredRequest.request
				runUpdate(deferredRequest)
				currentRequest.value = null
			}
		}
	}

	private suspend fun runUpdate(deferredRequest: DeferredRequest) {
		val request = deferredRequest.request

		// If this group was updated successfully within 'config.maxCount' of now,
		// skip the update unless specifically requested otherwise.
		val lastRequirementRevisit = lastUpdated[request.group]

		// config.maxCount is added to a timestamp from now(), so it acts as a time window in the
		// same unit as now().
		if (!request.forceCheck && lastRequirementRevisit != null && lastRequirementRevisit + config.maxCount > now()) {
			deferredRequest.deferred.complete(flowOf(State(skipped = true)))
			return
		}

		// The queue loop stays suspended here until the caller's collection of the returned flow
		// finishes, so the next request cannot start before this one's flow has completed or been
		// cancelled. If the flow is never collected, the loop never resumes.
		suspendCoroutine<Unit> { continuation ->
			var failed = false
			val handedOver = deferredRequest.deferred.complete(
				update(request).onEach { if (it.error != null) failed = true }.onCompletion { cause ->
					// If there are no errors, then update the last updated time.
					if (cause == null && !failed) {
						// Only a flow that finishes without an exception or an error state records
						// the time. A flow that ends early by cancellation gets a non-null cause, so
						// the group is not marked as updated.
						lastUpdated[request.group] = now()
					}

					continuation.resume(Unit)
				}
			)
			// The caller stopped waiting before the flow was handed over, so it is never collected.
			if (!handedOver) continuation.resume(Unit)
		}
	}

	/**
	 * Clear the last updated group so there are no delays in the next update check.
	 */
	fun clearLastUpdated(requirementGroup: String? = null) {
		if (requirementGroup != null) {
			lastUpdated.remove(requirementGroup)
		} else {
			lastUpdated.clear()
		}
	}

	@get:JvmName("observeProgress")
	val observeProgress: Flow<State?> get() = progress

	val isUpdating: Boolean get() = progress.value != null

	@Subscribe
	fun onAttendeeLogout(@Suppress("UNUSED_PARAMETER") event: AttendeeSyncManager.LogoutCompletedEvent) {
		clearLastUpdated()
	}

	/**
	 * The returned flow is cold: nothing is queued until it is collected, and collection suspends
	 * on send until the queue loop takes the request.
	 */
	fun requestUpdate(request : Request): Flow<State> = flow {
		val deferredRequest = DeferredRequest(request)
		requests.send(deferredRequest)

		val updates = try {
			deferredRequest.deferred.await()
		} catch (e: CancellationException) {
			// Let the queue loop move on, since this caller will not collect the flow.
			if (!deferredRequest.deferred.completeExceptionally(e)) {
				deferredRequest.deferred.getCompleted().collect()
			}
			throw e
		}

		emitAll(
			updates
				.onCompletion { progress.value = null }
				.onEach { progress.value = it }
		)
	}

	private fun update(request : Request): Flow<State> = flow {
		try {
			emit(State(downloading = true))
			val update = databaseService.update(
				request.group,
				databaseManager.getCurrentDatabase()?.currentVersion)
			// A null update means there is nothing to apply, and the flow goes straight to
			// completed.
			update?.let {
				emitAll(
					databaseManager.submit(it).map { State(downloading = true, progress = it) }
				)
			}
			// Failures thrown by update or applyUpdate are caught below and emitted as an error
			// state, so the flow itself completes normally.
			emit(State(completed = true))
		} catch (e: Throwable) {
			emit(State(error = e))
		}
	}

	data class Request(
		val group: String,
		val forceCheck: Boolean = false
	)

	private class DeferredRequest(val request: Request) {
		val deferred: CompletableDeferred<Flow<State>> = CompletableDeferred()

		/**
		 * Equality and hash use only the request, so two pending entries for the same Request
		 * compare equal even though each has its own deferred.
		 */
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is DeferredRequest) return false
			if (request != other.request) return false
			return true
		}

		override fun hashCode(): Int {
			return request.hashCode()
		}


		override fun toString(): String {
			return "DeferredRequest(request=$request)"
		}
	}

	data class State(
		val skipped: Boolean = false,
		val downloading: Boolean = false,
		val completed: Boolean = false,
		val progress: Progress = UNKNOWN,
		val error: Throwable? = null
	) {
		/** The update is still running. */
		val isInProgress: Boolean get() = downloading

		/** The update finished without an error. */
		val isSuccess: Boolean get() = completed && error == null
	}
}
