package app.attendee

import android.net.Uri
import app.discover.DiscoverContainer
import recommendation.model.RecommendationType

/**
 * Discover container for an attendee journey list; sortOrder and type come from DiscoverContainer,
 * and maxVisibleCount caps the shown items.
 */
data class JourneyContainer(
    val id: String,
    override val sortOrder: Int,
    val title: String,
    override val type: RecommendationType,
    val listId: String,
    val maxVisibleCount: Int,
    val deeplink: Uri
) : DiscoverContainer
