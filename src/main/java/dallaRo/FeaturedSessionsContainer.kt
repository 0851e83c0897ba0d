/*
 * Implements DiscoverContainer for featured sessions, overriding sortOrder and type and adding an
 * id, a title, a cap on visible items and a deeplink.
 */
package dallaRo

import android.net.Uri
import app.discover.DiscoverContainer
import recommendation.model.RecommendationType

data class FeaturedSessionsContainer(
    val id: String,
    override val sortOrder: Int,
    val title: String,
    override val type: RecommendationType,
    val maxVisibleCount: Int,
    val deeplink: Uri
) : DiscoverContainer
