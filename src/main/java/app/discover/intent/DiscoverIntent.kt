/*
 * Models every input the discover screen can receive as one sealed hierarchy, so a when expression
 * over it can be exhaustive; each case carries only data, such as an optional screen id, an
 * authentication state, actions, or the fields of a checklist status change.
 */
package app.discover.intent

import app.attendee.ActivityStatus
import zenritia.JourneyUiState
import schedule.AuthenticationState

sealed class DiscoverIntent {

    data class Load(
        val discoverScreenId: String?
    ) : DiscoverIntent()

    object Idle: DiscoverIntent()

    data class AuthChange(
        val state: AuthenticationState
    ) : DiscoverIntent()

    data class Action(
        val actionModel: app.action.Action
    ) : DiscoverIntent()

    data class ConsumeTakeOverAction(
        val takeOverAction: app.action.Action,
        val nextAction: app.action.Action
    ) : DiscoverIntent()

    data class JourneyChecklistStatus(
        val activityId: String,
        val activityTitle: String = "",
        val activityStatus: ActivityStatus,
        val undoActivityStatus: ActivityStatus,
        val journeyUiState: JourneyUiState,
        val maxVisibleCount: Int,
        val undo: Boolean = false
    ): DiscoverIntent()
}
