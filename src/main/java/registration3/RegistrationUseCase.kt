/*
 * Turns a registration toggle, or a batch of conflicting registrations, into repository writes
 * guarded by one lock that every instance shares through the companion actor. register checks
 * authentication and computes the target status. It then either saves directly or takes the lock,
 * checks the user's existing sessions for overlaps and saves. resolveConflicts holds the same lock
 * around a repository sync, and both methods release it in finally.
 */
package registration3

import app.registration3.RegistrationMessages
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import registration2.ConflictException
import registration2.ConflictingRegistrations
import registration2.ConnectionException
import registration2.Registration
import registration2.RegistrationFailure
import registration2.RemoteRegistrationSource.RegistrationFlag
import registration2.RegistrationRejection
import registration2.RegistrationStatus
import registration2.SyncException
import registration.data.OverlapFinder
import registration.data.RegistrationRepository
import app.dialog.strings.RegistrationSemantics

open class RegistrationUseCase(
        private val registrationRepository: RegistrationRepository,
        private val authenticated: () -> Boolean,
        private val conflictChecker: OverlapFinder,
        private val config: RegistrationMessages,
        private val semantics: RegistrationSemantics
) {

    open suspend fun resolveConflicts(conflicting: ConflictingRegistrations): List<Registration> {
        // Authentication is only demanded when the repository reports the Authenticated flag.
        if (registrationRepository.connectionStates.contains(RegistrationFlag.Authenticated) && !authenticated())
            throw RegistrationFailure(conflicting.add.first())
        // The lock is refused while another register or resolveConflicts call holds it; a refused
        // caller does not unlock, so the holder keeps it.
        if (!lockRegistrations()) throw SyncException()
        return try {
            registrationRepository.syncRegistrations(conflicting)
        } finally {
            unlock()
        }
    }

    open suspend fun register(registration: Registration): Registration {
        val connectionStates = registrationRepository.connectionStates
        if (connectionStates.contains(RegistrationFlag.Authenticated) && !authenticated())
            throw RegistrationFailure(registration)
        if(registration.status == RegistrationStatus.Mandatory)
            return registration
        // With waitlisting on, waitlist statuses pass through unchanged; otherwise Registered and
        // NotRegistered swap, e.g. Registered becomes NotRegistered, and any other status returns
        // the registration untouched.
        val registered = if (connectionStates.contains(RegistrationFlag.WaitListing)
                && (registration.status == RegistrationStatus.WaitListAvailable
                        || registration.status == RegistrationStatus.WaitListed)) {
            registration.status
        } else when(registration.status){
            RegistrationStatus.Registered -> RegistrationStatus.NotRegistered
            RegistrationStatus.NotRegistered -> RegistrationStatus.Registered
            else -> return registration
        }
        // Without confirmation the write skips both the lock and the overlap check.
        if (!config.unregisterConfirmationEnabled()) {
            // With the conflict lock on, a move to NotRegistered or WaitListed is rejected instead
            // of saved.
            return when(config.conflictLockEnabled()
                    && (registered == RegistrationStatus.NotRegistered || registered == RegistrationStatus.WaitListed)){
                true -> throw RegistrationRejection(registration)
                else -> registrationRepository.register(registration.copy(status = registered))
            }
        }
        if (!lockRegistrations()) throw SyncException()
        return try {
            // Overlaps are sought among the sessions the user already holds, fetched by the
            // registration's id and the loaded session ids.
            val registeredSessions = registrationRepository.loadSessionIds()
            val signups = registrationRepository.fetchSessions(registration.objectIdentifier.id, registeredSessions)
            val conflicts = conflictChecker.findOverlaps(registration, signups)
            if (conflicts.isNotEmpty()) {
                // Overlaps become a ConflictException carrying the conflicting sessions when the
                // repository supports conflict resolution, otherwise a ConnectionException with
                // the alert text.
                if (connectionStates.contains(RegistrationFlag.ConflictResolution))
                    throw ConflictException(ConflictingRegistrations(listOf(registration), conflicts))
                else throw ConnectionException(semantics.lockAlertMessage)
            }
            if (config.conflictLockEnabled()
                    && (registered == RegistrationStatus.NotRegistered || registered == RegistrationStatus.WaitListed)) {
                throw RegistrationRejection(registration)
            }
            registrationRepository.register(registration.copy(status = registered))
        } finally {
            unlock()
        }
    }

    /**
     * Writes the registration as given, with no authentication check, status toggle or lock.
     */
    open suspend fun save(registration: Registration): Registration = registrationRepository.register(registration)

    protected suspend fun lockRegistrations(): Boolean {
        val response = CompletableDeferred<Boolean>()
        // Suspends until the actor answers, so lock requests are decided one at a time in the
        // order they arrive.
        lockActor.send(LockCommand.Lock(response))
        return response.await()
    }

    protected suspend fun unlock() = lockActor.send(LockCommand.Unlock)

    sealed class LockCommand {

        object Unlock: LockCommand()

        class Lock(val response: CompletableDeferred<Boolean>): LockCommand()
    }

    companion object{
        private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

        /**
         * Created on first use and held in the companion, so one lock covers every
         * RegistrationUseCase instance.
         */
        val lockActor: SendChannel<LockCommand> by lazy { createLockActor() }

        // A Lock request is granted only while the lock is free; Unlock frees it again.
        fun createLockActor(): SendChannel<LockCommand> = scope.actor {
            var locked = false
            for (command in channel)
                when (command){
                    is LockCommand.Unlock -> locked = false
                    is LockCommand.Lock -> {
                        // A Lock arriving while locked is answered false and leaves the lock held;
                        // an Unlock while free simply keeps it free.
                        command.response.complete(!locked)
                        locked = true
                    }
                }
        }
    }
}
