/*
 * Reads the container_type query parameter of a deep link and builds a DiscoverMoreData for one of
 * three container kinds, returning null for any other or missing type. Each branch reads the
 * container id, discover name and container title, turning absent ones into empty strings, and
 * sets a fixed RecommendationType. Recommendations also carry a data source, object type, subtype
 * and display type, and up-next also carries a day. The parser holds no state, so each call
 * depends only on the given Uri.
 */
package discover.deeplink

import android.net.Uri
import app.discover.usecase.DataSource
import app.discover.usecase.DayOption
import recommendation.model.RecommendationType

class DiscoverParser : DeepLinkParser {
    override fun parse(uri: Uri): DiscoverMoreData? {
        // A missing container_type gives null, which matches no branch and falls through to the
        // else, so the link is reported as not handled.
        return when (uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_TYPE)) {
            DiscoverMoreData.CONTAINER_TYPE_RECOMMENDATIONS -> parseRecommendations(uri)
            DiscoverMoreData.CONTAINER_TYPE_UP_NEXT -> parseUpNext(uri)
            DiscoverMoreData.CONTAINER_TYPE_FEATURED_SESSIONS -> parseFeaturedSessions(uri)
            else -> null
        }
    }

    private fun parseRecommendations(uri: Uri): DiscoverMoreData {
        // An unknown or missing data source leaves source null rather than choosing one of the two
        // known values.
        val source = when (uri.getQueryParameter(DiscoverMoreData.KEY_DATA_SOURCE)) {
            DiscoverMoreData.VALUE_DATA_SOURCE_EVENTBASE -> DataSource.EVENTBASE
            DiscoverMoreData.VALUE_DATA_SOURCE_PROXY -> DataSource.PROXY
            else -> null
        }
        // These three stay raw strings and are null when their parameter is absent.
        val objType = uri.getQueryParameter(DiscoverMoreData.KEY_OBJ_TYPES)
        val subType = uri.getQueryParameter(DiscoverMoreData.KEY_SUB_TYPE)
        val detailDisplayType = uri.getQueryParameter(DiscoverMoreData.KEY_DETAIL_DISPLAY_TYPE)
        val entityId = uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_ID) ?: ""
        val type = RecommendationType.RECOMMENDATIONS
        // getQueryParameter already returns a decoded value; Uri.decode decodes it once more and
        // passes null through, so the elvis turns a missing name into an empty string.
        val discoverName = Uri.decode(uri.getQueryParameter(DiscoverMoreData.KEY_DISCOVER_NAME)) ?: ""
        val containerTitle = Uri.decode(uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_TITLE)) ?: ""

        return DiscoverMoreData(
            id = entityId,
            discoverName = discoverName,
            type = type,
            containerTitle = containerTitle,
            source = source,
            objType = objType,
            subType = subType,
            detailDisplayType = detailDisplayType,
        )
    }

    private fun parseUpNext(uri: Uri): DiscoverMoreData {
        // Only the exact tomorrow value selects TOMORROW; a missing or any other value, such as
        // yesterday, falls back to TODAY.
        val timeframe = when (uri.getQueryParameter(DiscoverMoreData.KEY_TIMEFRAME)) {
            DiscoverMoreData.VALUE_TIMEFRAME_TOMORROW -> DayOption.TOMORROW
            else -> DayOption.TODAY
        }
        val entityId = uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_ID) ?: ""
        val type = RecommendationType.UP_NEXT
        val discoverName = Uri.decode(uri.getQueryParameter(DiscoverMoreData.KEY_DISCOVER_NAME)) ?: ""
        val containerTitle = Uri.decode(uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_TITLE)) ?: ""

        return DiscoverMoreData(
            id = entityId,
            discoverName = discoverName,
            type = type,
            containerTitle = containerTitle,
            timeframe = timeframe,
        )
    }

    /**
     * Featured sessions carry only the id, name, title and type shared by all three branches.
     */
    private fun parseFeaturedSessions(uri: Uri): DiscoverMoreData {
        val entityId = uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_ID) ?: ""
        val type = RecommendationType.FEATURED_SESSIONS
        val discoverName = Uri.decode(uri.getQueryParameter(DiscoverMoreData.KEY_DISCOVER_NAME)) ?: ""
        val containerTitle = Uri.decode(uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_TITLE)) ?: ""

        return DiscoverMoreData(
            id = entityId,
            discoverName = discoverName,
            type = type,
            containerTitle = containerTitle,
        )
    }
}
