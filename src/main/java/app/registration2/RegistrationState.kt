/*
 * Models registration states as a closed set. Idle, pending and cancelled are plain objects. Data
 * classes carry a message, an error, conflicting registrations or the registration being
 * unregistered.
 */
package app.registration2

import registration2.ConflictingRegistrations
import registration2.Registration

sealed class RegistrationState {

    object Idle : RegistrationState()

    object Pending : RegistrationState()

    object Cancelled : RegistrationState()

    data class Success(val message: String?) : RegistrationState()

    data class Error(val reason: Throwable?) : RegistrationState()

    data class Conflicted(val conflictingRegistrations: ConflictingRegistrations) : RegistrationState()

    data class ResolveConflict(val conflictingRegistrations: ConflictingRegistrations) : RegistrationState()

    data class UnregisterRequested(val registration: Registration?) : RegistrationState()

    data class UnregisterConfirmed(val registration: Registration?) : RegistrationState()
}
