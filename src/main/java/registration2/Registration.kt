/*
 * Data and errors of the registration flow. A Registration pairs an object with an optional
 * status, ConflictingRegistrations groups the adds and removes of a swap, and
 * RemoteRegistrationSource fetches, registers and resolves conflicts through suspending calls.
 * Failures extend RegistrationException, so a caller can catch them together and branch on the
 * subtype; MultipleExceptions extends Exception directly and falls outside that catch.
 */
package registration2

import com.pritelor.core.model.ObjectIdentifier

/**
 * Registration state of one object (a session) for the signed-in attendee; status is null while
 * unknown.
 */
data class Registration(
    val objectIdentifier: ObjectIdentifier,
    val status: RegistrationStatus? = null,
)

enum class RegistrationStatus {
    Registered,
    WaitListed,
    Mandatory,
    NotRegistered,
    CannotRegister,
    WaitListAvailable,
}

/**
 * Registrations to add and the ones they overlap, which a drop/swap removes.
 */
data class ConflictingRegistrations(
    val add: List<Registration>,
    val remove: List<Registration>,
)

/**
 * The remote side of registrations (the proxy API).
 */
interface RemoteRegistrationSource {
    suspend fun fetchRegistrations(): List<Registration>

    /**
     * Takes the chosen adds and removes in one call and returns the resulting registrations.
     */
    suspend fun resolveConflicts(registrations: ConflictingRegistrations): List<Registration>

    suspend fun register(registration: Registration): Registration

    /**
     * Not a suspend function, so the flags can be read without a coroutine.
     */
    fun getFlags(): Set<RegistrationFlag>

    enum class RegistrationFlag {
        ActiveOnly,
        Authenticated,
        WaitListing,
        ConflictResolution,
    }
}

/**
 * A registration change that failed; registration is the one it was about, if known.
 */
open class RegistrationException(
    open val registration: Registration? = null,
    message: String? = null,
    cause: Throwable? = null,
) : Exception(message, cause)

/**
 * The backend refused or failed a call; code is the HTTP status and errorCode the proxy's own code.
 */
class ApiException(
    val code: Int? = null,
    val errorCode: String? = null,
    error: Registration? = null,
    errorMessage: String? = null,
    nestedException: Throwable? = null,
) : RegistrationException(error, errorMessage, nestedException)

/**
 * Carries only a registration and a message, with no cause.
 */
class RegistrationFailure(
    registration: Registration? = null,
    message: String? = null,
) : RegistrationException(registration, message)

/**
 * The registration overlaps others; the user chooses between them.
 */
class ConflictException(val conflictingRegistrations: ConflictingRegistrations) : RegistrationException()

/**
 * Sets only the message; registration and cause stay null.
 */
class ConnectionException(message: String? = null) : RegistrationException(message = message)

/**
 * Another registration change is still running.
 */
class SyncException : RegistrationException()

/**
 * The local registration store failed.
 */
class ProcessingException(message: String? = null, cause: Throwable? = null) : RegistrationException(message = message, cause = cause)

/**
 * The registration cannot be made as asked; the user may unregister it instead.
 */
class RegistrationRejection(registration: Registration) : RegistrationException(registration)

/**
 * Both the local store and the network failed.
 */
class MultipleExceptions(vararg val exceptions: Throwable?) : Exception(exceptions.firstOrNull()?.message)
