package registration.action

import app.action.Action
import app.action.ActionType
import app.registration2.RegistrationKey
import app.registration2.RegistrationState
import com.pritelor.core.model.ObjectIdentifier
import registration2.Registration

/**
 * A class representing a [registration action][RegistrationKey].
 *
 * @property registration The [Registration] this action relates to.
 * @property state The [RegistrationState] of this action.
 */
public data class RegistrationActionModel(
    public val registration: Registration,
    public val state: RegistrationState,
) : Action {
    /**
     * Identity and type are fixed at construction from the registration, so two models with equal
     * registrations share an identifier.
     */
    public override val model: ObjectIdentifier = registration.objectIdentifier
    public override val type: ActionType = RegistrationKey
}
