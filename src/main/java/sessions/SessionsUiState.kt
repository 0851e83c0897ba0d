/*
 * UI state for one sessions recommendation block: shared RecommendationItem fields plus a session
 * list, a more-info flag and a deeplink.
 */
package sessions

import android.net.Uri
import app.schedule.model.ScheduleItem
import recommendation.model.LoadState
import recommendation.model.RecommendationItem
import recommendation.model.RecommendationType

/**
 * The defaults give a Loading state with sortOrder -1 and no sessions.
 */
data class SessionsUiState(
    override val id: String = "",
    override val title: String = "",
    override val type: RecommendationType = RecommendationType.UNKNOWN,
    override val sortOrder: Int = -1,
    override val currentState: LoadState = LoadState.Loading,
    val showMoreInfo: Boolean = false,
    val sessions: List<ScheduleItem> = emptyList(),
    val deeplink: Uri = Uri.EMPTY,
) : RecommendationItem
