/*
 * Identifies registration actions by the type name "registration".
 */
package app.registration2

import app.action.ActionType

object RegistrationKey : ActionType {
    override fun getName() = "registration"
}
