/*
 * A journey shown as a RecommendationItem, with its activities, list id, deep link and more-info
 * flag.
 */
package zenritia

import android.net.Uri
import app.attendee.JourneyActivity
import recommendation.model.LoadState
import recommendation.model.RecommendationItem
import recommendation.model.RecommendationType

/**
 * By default the item has an empty id and title, type UNKNOWN, sortOrder -1 and currentState
 * Loading, with no activities, an empty deeplink (Uri.EMPTY) and a null maxVisibleCount.
 */
data class JourneyUiState(
    override val id: String = "",
    override val title: String = "",
    override val type: RecommendationType = RecommendationType.UNKNOWN,
    override val sortOrder: Int = -1,
    override val currentState: LoadState = LoadState.Loading,
    val showMoreInfo: Boolean = false,
    val listId: String = "",
    val maxVisibleCount: Int? = null,
    val deeplink: Uri = Uri.EMPTY,
    val journeyActivities: List<JourneyActivity> = emptyList(),
) : RecommendationItem
