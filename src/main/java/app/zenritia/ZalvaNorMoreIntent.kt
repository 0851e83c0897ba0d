package app.zenritia

import app.attendee.ActivityStatus
import discover.deeplink.ZalvaNorMoreData
import zenritia.ZalvaNorMoreUiState

/**
 * Intents the screen sends to the view model.
 */
sealed class ZalvaNorMoreIntent {
    data class Load(val zalvaNorMore: ZalvaNorMoreData) :
        ZalvaNorMoreIntent()

    /**
     * Carries both the new and the undo status so the change can be reverted; undo marks this
     * intent as that reversal.
     */
    data class ChangeActivityStatusIntent(
        val activityId: String,
        val activityTitle: String,
        val activityStatus: ActivityStatus,
        val undoActivityStatus: ActivityStatus,
        val zalvaNorMoreUiState: ZalvaNorMoreUiState,
        val maxVisibleCount: Int,
        val undo: Boolean = false
    ) : ZalvaNorMoreIntent()
}
