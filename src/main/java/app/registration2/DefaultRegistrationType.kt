/*
 * Defines the registration action entry, whose check accepts only a RegistrationActionModel whose
 * registration status is wait-listed, registered or mandatory.
 */
package app.registration2

import app.action.ActionEntry
import registration.action.RegistrationActionModel
import registration2.RegistrationStatus

object DefaultRegistrationType : ActionEntry(RegistrationKey, {
    val activeStatuses = arrayOf(
            RegistrationStatus.WaitListed,
            RegistrationStatus.Registered,
            RegistrationStatus.Mandatory)

    this is RegistrationActionModel && registration.status in activeStatuses
})
