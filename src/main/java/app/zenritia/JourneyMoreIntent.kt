/*
 * Declares the intents for the journey more view model: a Load with the parsed deep-link data, and
 * a status change. The status change carries the activity's id and title, the new and undo
 * statuses, the UI state at the time of the tap and the visible-activity limit for the list.
 */
package app.zenritia

import app.attendee.ActivityStatus
import discover.deeplink.JourneyMoreData
import zenritia.JourneyMoreUiState

/**
 * Intents the screen sends to the view model.
 */
sealed class JourneyMoreIntent {
    data class Load(val journeyMore: JourneyMoreData) :
        JourneyMoreIntent()

    /**
     * Carries both the new and the undo status so the change can be reverted; undo marks this
     * intent as that reversal.
     */
    data class ChangeActivityStatusIntent(
        val activityId: String,
        val activityTitle: String,
        val activityStatus: ActivityStatus,
        val undoActivityStatus: ActivityStatus,
        val journeyMoreUiState: JourneyMoreUiState,
        val maxVisibleCount: Int,
        val undo: Boolean = false
    ) : JourneyMoreIntent()
}
