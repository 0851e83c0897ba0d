/*
 * A sealed set of intents carrying nothing, a position, an action, a take-over action with its
 * next action, or an authentication state. Equality is overridden at the base.
 */
package match.action

import app.schedule2.PositionIntent
import intent.Intent
import schedule.AuthenticationState

sealed class MatchAction : Intent {
    object NoOpAction : MatchAction()
    data class UpdatePosition(val position: PositionIntent) : MatchAction()
    data class Action(val actionModel: app.action.Action) : MatchAction()
    data class ConsumeTakeOverAction(val takeOverAction: app.action.Action, val nextAction: app.action.Action) : MatchAction()
    data class AuthChange(val state: AuthenticationState) : MatchAction()

    // Subtypes without their own equality compare equal by class
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    /**
     * Hashing by class alone keeps hashCode consistent with the class-only equals above.
     */
    override fun hashCode(): Int = javaClass.hashCode()

}
