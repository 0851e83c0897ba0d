/*
 * A sealed set of intents for loading with a session filter, resetting, passing an action or a
 * take-over action with its next one, and updating a list position.
 */
package match.action

import intent.Intent
import app.filter.SessionFilter

sealed class MatchEvent : Intent {
    data class Load(val filter: SessionFilter) : MatchEvent()
    object ResetEvent : MatchEvent()
    data class Action(val actionModel: app.action.Action) : MatchEvent()
    data class ConsumeTakeOverAction(val takeOverAction: app.action.Action, val nextAction: app.action.Action) : MatchEvent()
    /**
     * The position defaults to null when no index is given.
     */
    data class UpdateListPosition(val position: Int? = null) : MatchEvent()
}
