/*
 * Keeps a local store of registrations in step with a remote source and hands them out as
 * coroutine flows and an Rx stream. Remote fetches go through a single actor that runs them one at
 * a time. Each caller sends a RemoteActorHandle and waits on its deferred, and requests that queue
 * up during a fetch share that fetch's result or error. Every registration saved by the actor,
 * register or syncRegistrations is pushed to registrationsSubject. buildRegistrations emits a
 * local snapshot, then an optional refresh when isSyncStale reports an old sync, then the live
 * local stream. lastSyncTime is set by markSynced and reset to 0 on logout.
 */
package registration.data

import app.config2.AppConfig
import app.datastore.SurveyStore
import app.sync.AttendeeSyncManager
import app.util.ApiRequestSigner
import app.util.AppUtils
import app.util.Logger
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import app.bus.EventBus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import registration2.ConflictingRegistrations
import registration2.MultipleExceptions
import registration2.Registration
import registration2.RemoteRegistrationSource
import registration2.RemoteRegistrationSource.RegistrationFlag
import app.session3.Session

open class RegistrationRepository(
    private val registrationService: RemoteRegistrationSource,
    private val localSource: SurveyStore,
    private val coroutineScope: CoroutineScope
) {
    /**
     * Epoch millis of the last successful refresh. At 0, isSyncStale returns true whenever the
     * network is up.
     */
    private var lastSyncTime: Long = 0
    /**
     * As a PublishSubject, it gives subscribers only the registrations pushed after they
     * subscribe.
     */
    private val registrationsSubject: io.reactivex.subjects.PublishSubject<Registration> = io.reactivex.subjects.PublishSubject.create<Registration>()

    /**
     * The actor is built on first use rather than in the constructor, so an overriding
     * createRemoteActor runs on a fully constructed object.
     */
    private val remoteActorLazy = lazy { createRemoteActor() }

    init {
        // Registers this object with the bus from the main thread so the two @Subscribe handlers
        // below receive sync and logout events.
        AppUtils.runOnMainThread { EventBus.register(this@RegistrationRepository) }
    }

    protected open fun createRemoteActor(): SendChannel<RemoteActorHandle> = coroutineScope.actor<RemoteActorHandle> {
        for (msg in channel) {
            try {
                // The ActiveOnly flag is read once per fetch and passed to saveResponses.
                val activeOnly =
                    connectionStates.contains(RegistrationFlag.ActiveOnly)
                val registrations = registrationService.fetchRegistrations()
                val deduped = localSource.deleteResponses(registrations)
                val saved = localSource.saveResponses(deduped, activeOnly)
                // Pushes each saved registration to the subject and leaves the list unchanged.
                val result = saved.map { registrationsSubject.onNext(it); it }
                msg.result.complete(result)
                // Requests queued meanwhile get the same result
                while (!channel.isEmpty) {
                    val next = channel.tryReceive().getOrNull() ?: break
                    next.result.complete(result)
                }
            } catch (e: Throwable) {
                // A failure is shared the same way as a success: the current handle and every
                // queued handle fail with the same exception.
                msg.result.completeExceptionally(e)
                while (!channel.isEmpty) {
                    val next = channel.tryReceive().getOrNull() ?: break
                    next.result.completeExceptionally(e)
                }
            }
        }
    }

    private val remoteActor get() = remoteActorLazy.value

    open val connectionStates: Set<RegistrationFlag>
        get() = registrationService.getFlags()

    /**
     * Waits for a full remote refresh first. If that refresh failed, await rethrows its error and
     * the local read never runs.
     */
    open suspend fun fetchRegistration(objectIdentifier: ObjectIdentifier): Registration {
        val id = RemoteActorHandle()
        remoteActor.send(id)
        id.result.await() // wait for actor to finish
        return localSource.saveSurvey(objectIdentifier)
    }

    open suspend fun fetchRegistrationBySession(sessionId: String): Registration {
        // Example: if the store has no match for "s1", the identifier becomes
        // ObjectIdentifier(ObjectType("session"), "s1").
        val objectIdentifier =
            localSource.getSurveysByIds(listOf(sessionId))
                .firstOrNull() ?: ObjectIdentifier(
                ObjectType("session"), sessionId
            )
        return localSource.saveSurvey(objectIdentifier)
    }

    open suspend fun loadSessionIds(): List<String> {
        return localSource.getSurveyIds()
    }

    open suspend fun fetchSessions(filter: String, surveyIds: List<String>): Map<String, Session> {
        return localSource.loadAnswers(filter, surveyIds)
    }

    @com.squareup.otto.Subscribe
    open fun onAttendeeSyncAllData(syncAllData: AttendeeSyncManager.SyncCompletedEvent) {
        // Failures are logged by this handler instead of reaching the scope's own handling.
        val handler = SyncExceptionHandler(CoroutineExceptionHandler.Key)
        coroutineScope.launch(handler) {
            // Nobody awaits this handle, so its result reaches callers only through
            // registrationsSubject.
            remoteActor.send(RemoteActorHandle())
        }
    }

    @com.squareup.otto.Subscribe
    open fun onAttendeeLoggedOut(attendeeLogout: AttendeeSyncManager.LogoutCompletedEvent) {
        // Resetting to 0 makes the next buildRegistrations refresh from the remote source if the
        // network is available.
        lastSyncTime = 0L
    }

    open suspend fun register(
        registration: Registration
    ): Registration {
        val next = registrationService.register(registration)
        // first() throws NoSuchElementException if deleteResponses returns an empty list, and then
        // nothing is inserted or emitted.
        val registration = localSource.deleteResponses(listOf(next)).first()
        return localSource.insertResponse(registration).also { registrationsSubject.onNext(it) }
    }

    open suspend fun syncRegistrations(registrations: ConflictingRegistrations): List<Registration> {
        val response = registrationService.resolveConflicts(registrations)
        val deduped = localSource.deleteResponses(response)
        // Passes false, so ActiveOnly is not applied here, unlike in the actor.
        val saved = localSource.saveResponses(deduped, false)
        saved.forEach { registrationsSubject.onNext(it) }
        return saved
    }

    open fun getRegistrations(): kotlinx.coroutines.flow.Flow<Registration> {
        return buildRegistrations(null)
    }

    open fun getRegistrationsFor(objectIdentifier: Set<ObjectIdentifier>): kotlinx.coroutines.flow.Flow<Registration> {
        return buildRegistrations(objectIdentifier)
    }

    protected open fun buildRegistrations(objectIdentifiers: Set<ObjectIdentifier>?): Flow<Registration> =
        channelFlow<Registration> {
            // This set is shared by the snapshot and refresh stages, so a registration present in
            // both is sent only once.
            val existing = mutableSetOf<Registration>()

            // Sends a registration only the first time it is seen
            suspend fun collectAndEmit(registration: Registration, existing: MutableSet<Registration>) {
                if (existing.add(registration)) {
                    send(registration)
                }
            }

            // observeSurveys yields flows. first() takes the first inner flow and collects it to
            // completion. Any failure is kept rather than thrown, so the refresh still runs.
            val dbError = runCatching {
                localSource.observeSurveys(objectIdentifiers)
                    .first()
                    .collect { collectAndEmit(it, existing) }
            }.exceptionOrNull()

            val networkError = if (isSyncStale()) {
                // runCatching turns a failed send or a failed fetch into a Result instead of an
                // exception.
                val result = async {
                    val handle = RemoteActorHandle()
                    runCatching {
                        remoteActor.send(handle)
                        handle.result.await()
                    }
                }.await()
                result.mapCatching { records ->
                    val activeOnly =
                        connectionStates.contains(RegistrationFlag.ActiveOnly)
                    // With ActiveOnly set, the records just saved are read back from the local
                    // store instead of emitting the raw fetched list.
                    if (activeOnly) {
                        localSource.observeSurveys(objectIdentifiers)
                            .first()
                            .collect { collectAndEmit(it, existing) }
                    } else {
                        records.forEach {
                            // A null set means no filter, so every record is emitted.
                            if (objectIdentifiers == null || objectIdentifiers.contains(it.objectIdentifier)) {
                                collectAndEmit(it, existing)
                            }
                        }
                    }
                }.exceptionOrNull().also {
                    // Only a successful refresh updates lastSyncTime. A failed one leaves the sync
                    // stale, so the next call tries again.
                    if (it == null) markSynced()
                }
            } else null
            existing.clear()
            when {
                // The flow closes with an error only when both stages failed. Since networkError
                // is null when the sync is fresh, this needs a stale sync. A single failure falls
                // through to the live stream and is dropped.
                dbError != null && networkError != null -> close(
                    MultipleExceptions(dbError, networkError)
                )

                else -> {
                    // Takes the first inner flow and forwards everything it emits, without the
                    // dedup set. The flow stays open as long as that inner flow does.
                    localSource.observeSurveys(objectIdentifiers)
                        .take(1)
                        .flatMapLatest { it }
                        .collect { send(it) }
                }
            }
        }

    /**
     * hide() exposes only the Observable, so callers cannot push items into the subject.
     */
    open fun observeRegistrations(): io.reactivex.Observable<Registration> =
        registrationsSubject.hide()

    open fun isSyncStale(): Boolean {
        val currentTime = System.currentTimeMillis()

        // With no network the sync counts as fresh, and buildRegistrations skips the refresh.
        if (!ApiRequestSigner.isNetworkAvailable()) {
            return false
        }

        // Example: with a delay of 60, the limit is 60000 ms. If lastSyncTime is 1000000 and now
        // is 1050000, then 50000 is not greater than 60000, so the result is false.
        return currentTime - lastSyncTime > AppConfig.getSyncDelay() * 1000L
    }

    open fun markSynced() {
        lastSyncTime = System.currentTimeMillis()
    }

    /**
     * One fetch request. The actor completes result with the saved registrations or with the fetch
     * error.
     */
    protected class RemoteActorHandle {
        val result = CompletableDeferred<List<Registration>>()
    }

    /**
     * Built with CoroutineExceptionHandler.Key, so the coroutine context finds it as the exception
     * handler.
     */
    private class SyncExceptionHandler(
        key: CoroutineContext.Key<*>,
    ) : AbstractCoroutineContextElement(
        key,
    ), CoroutineExceptionHandler {
        override fun handleException(
            context: CoroutineContext,
            exception: Throwable,
        ) {
            // Only the exception message is logged. The stack trace and the coroutine context are
            // not recorded.
            Logger.debug("RegistrationRepository", "Caught exception during background sync: ${exception.message}")
        }

    }
}
