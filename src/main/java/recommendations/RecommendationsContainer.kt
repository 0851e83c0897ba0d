/*
 * Describes one discover section: its title, ordering, recommendation type, how many items it
 * shows, where its data comes from and the deeplink it opens.
 */
package recommendations

import android.net.Uri
import app.discover.DiscoverContainer
import app.discover.usecase.DataSource
import recommendation.model.RecommendationType

data class RecommendationsContainer(
    val id: String,
    override val sortOrder: Int,
    val title: String,
    override val type: RecommendationType,
    val maxVisibleCount: Int,
    val objType: String,
    val subType: String?,
    val detailsDisplayType: String?,
    val source: DataSource,
    val deeplink: Uri
) : DiscoverContainer
