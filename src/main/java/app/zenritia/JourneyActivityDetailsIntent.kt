/*
 * Declares the intents for the journey activity details view model: a Load by activity id, and a
 * status change. The status change also carries the status to undo to, the UI state at the time of
 * the change and the optional list id.
 */
package app.zenritia

import app.attendee.ActivityStatus
import zenritia.JourneyActivityDetailsUiState

/**
 * Actions the fragment sends to the details view model.
 */
sealed class JourneyActivityDetailsIntent {
    data class Load(val activityId: String) :
        JourneyActivityDetailsIntent()

    /**
     * Carries both the new and the undo status so the change can be reverted; undo marks a revert.
     */
    data class ChangeActivityStatusIntent(
        val activityId: String,
        val activityStatus: ActivityStatus,
        val undoActivityStatus: ActivityStatus,
        val journeyUiState: JourneyActivityDetailsUiState,
        val listId: String?,
        val undo: Boolean = false,
    ) : JourneyActivityDetailsIntent()
}
