/*
 * Describes one discover container of up-next sessions, with its visible limit, timeframe and deep
 * link; sortOrder and type come from DiscoverContainer.
 */
package app.upnext

import android.net.Uri
import app.discover.DiscoverContainer
import app.discover.usecase.DayOption
import recommendation.model.RecommendationType

data class UpNextSessionsContainer(
    val id: String,
    override val sortOrder: Int,
    val title: String,
    override val type: RecommendationType,
    val maxVisibleCount: Int,
    val timeframe: DayOption,
    val deeplink: Uri
) : DiscoverContainer
