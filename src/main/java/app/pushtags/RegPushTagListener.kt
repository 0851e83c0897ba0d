package app.pushtags

import android.util.Log
import app.content.Event
import app.pushtags2.PushTagService
import app.sync.AttendeeSyncManager.LogoutCompletedEvent
import app.util.AppUtils
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectTypes
import com.squareup.otto.Subscribe
import app.bus.EventBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.rx2.asObservable
import registration.data.RegistrationRepository
import registration2.Registration
import registration2.RemoteRegistrationSource.RegistrationFlag
import registration2.RegistrationStatus
import java.util.concurrent.TimeUnit

/**
 * Listen for changes to registration and update push notification group tags for sessions.
 *
 *
 * The Registration Push Tag Listener listens for changes to the local registration database and
 * syncs the results with the push notification tags.
 *
 * The updates occur as follows:
 *
 * - All session-based registrations are fetched from the [RegistrationRepository].
 * - Tags of active registrations are added, tags of all other registrations are removed
 * - Any logouts of an authenticated user will cause the "registration" group to be cleared
 */
internal class RegPushTagListener(
    private val repository: RegistrationRepository,
    private val pushTagService: PushTagService,
    private val originalSerialProvider: (ObjectIdentifier) -> String? = defaultSerialProvider,
) {
    /**
     * The default provider lives here so callers can pass their own serial lookup and avoid
     * touching the event database.
     */
    private companion object {
        // extract original serial Id from a session
        @Deprecated("TODO: app needs to move away from serial IDs for sessions.")
        private val defaultSerialProvider: (ObjectIdentifier) -> String? = { objId ->
            if (objId.objectType in setOf(ObjectTypes.session, ObjectTypes.privateSession, ObjectTypes.lockedSession)) {
                // A non-numeric or missing id yields null, and a blank serial is dropped, so only
                // usable serials become external tags.
                objId.id
                    ?.let { sessionId ->
                        sessionId.toLongOrNull()
                            ?.let { internalId -> Event.getOriginalSerialOf(internalId) }
                            ?.takeIf { it.isNotBlank() }
                    }
            } else {
                // Non-session objects never get an external serial.
                null
            }
        }
    }

    /**
     * Holder for all RX subscriptions
     */
    private val disposables = CompositeDisposable()

    /**
     * Sync the registration IDs as push notification subscription tags.
     */
    private fun onNextRegistrations(registrations: List<Registration>) {

        // Create groups by creating a tag for each session. The session IDs are included
        val tags = mutableSetOf<String>() // tags to set
        // A tag lands in this set when its registration is inactive; a tag can appear in both sets
        // if duplicate registrations disagree.
        val dead = mutableSetOf<String>() // tags to remove

        // Build out the registrations from all session-based types
        registrations.forEach { registration ->
            val path = when (registration.objectIdentifier.objectType.type) {
                "private_session", "locked_session", "session" ->
                    registration.objectIdentifier.id
                else -> return@forEach // not a session
            }
            // Every session gets an internal tag, e.g. id "42" gives
            // "registration/session/internal/42".
            val internalPath = "registration/session/internal/$path"
            // The sequence is collected into a set, so the internal tag and the optional external
            // tag are added together.
            val tag = sequence {
                yield(internalPath)

                // Attempt to get absolute ID for the session from value from Event DB/ObjectIdentifier
                val originalSerialId = originalSerialProvider.invoke(registration.objectIdentifier)
                // The external tag is added only when a serial was found.
                originalSerialId?.let { id ->
                    yield("registration/session/external/$id")
                }
            }.toSet()
            // Mandatory, registered and wait-listed count as active; every other status removes
            // the tags.
            when (registration.status) {
                RegistrationStatus.Mandatory,
                RegistrationStatus.Registered,
                RegistrationStatus.WaitListed,
                -> tags.addAll(tag)
                else -> dead.addAll(tag)
            }
        }

        // Empty sets are skipped so no empty update reaches the push tag service.
        if (tags.isNotEmpty()) {
            pushTagService.setTags(tags)
        }
        if (dead.isNotEmpty()) {
            pushTagService.removeTags(dead)
        }
    }

    /**
     * Registers for logout events and listens for registration changes, sending the results
     * to the PushTagService.
     */
    fun subscribe() {

        // The outer instance is captured explicitly because the lambda would otherwise refer to
        // its own receiver.
        val self = this@RegPushTagListener
        // Event bus registration is done on the main thread, ahead of the reactive subscriptions.
        AppUtils.runOnMainThread {
            EventBus.register(self)
        }

        // Listen to changes to the reg database
        // Batch changes for up to 400ms
        disposables.add(
            repository.getRegistrations()
                .asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .buffer(400, TimeUnit.MILLISECONDS, 1000)
                .subscribeBy(
                    onError = { error ->
                        Log.w("RegPushTagListener", "Failed to get registrations: ${error.message}")
                    },
                    onNext = ::onNextRegistrations,
                ),
        )

        // Listen to changes to the reg database state
        // Batch changes for up to 400ms
        disposables.add(
            repository.observeRegistrations()
                .observeOn(AndroidSchedulers.mainThread())
                .buffer(400, TimeUnit.MILLISECONDS, 1000)
                .subscribeBy(
                    onError = { error ->
                        Log.w("RegPushTagListener", "Failed to get registration updates: ${error.message}")
                    },
                    onNext = ::onNextRegistrations,
                ),
        )
    }

    /**
     * Listen for logouts and remove all registration tags from the push tag service
     */
    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: LogoutCompletedEvent) {
        // Clear registration of all tags
        if (repository.connectionStates.contains(RegistrationFlag.Authenticated)) {
            // Only an authenticated user's logout clears the whole "registration" group; a null
            // value clears it rather than setting tags.
            pushTagService.setTagGroup("registration", null)
        }
    }
}
