package discover.deeplink

import android.net.Uri
import app.discover.usecase.DataSource
import app.discover.usecase.DayOption
import recommendation.model.RecommendationType

class DiscoverParser : DeepLinkParser {
    /**
     * An unknown or absent container_type yields null, so no screen is built from that link.
     */
    override fun parse(uri: Uri): ZendaVo? {
        return when (uri.getQueryParameter(ZendaVo.KEY_CONTAINER_TYPE)) {
            ZendaVo.CONTAINER_TYPE_RECOMMENDATIONS -> parseRecommendations(uri)
            ZendaVo.CONTAINER_TYPE_UP_NEXT -> parseUpNext(uri)
            ZendaVo.CONTAINER_TYPE_FEATURED_SESSIONS -> parseFeaturedSessions(uri)
            else -> null
        }
    }

    /**
     * Source stays null for any value other than "eventbase" or "proxy". The obj_types, sub_type
     * and details_display_type values pass through as given, possibly null.
     */
    private fun parseRecommendations(uri: Uri): ZendaVo {
        val source = when (uri.getQueryParameter(ZendaVo.KEY_DATA_SOURCE)) {
            ZendaVo.VALUE_DATA_SOURCE_EVENTBASE -> DataSource.EVENTBASE
            ZendaVo.VALUE_DATA_SOURCE_PROXY -> DataSource.PROXY
            else -> null
        }
        val objType = uri.getQueryParameter(ZendaVo.KEY_OBJ_TYPES)
        val subType = uri.getQueryParameter(ZendaVo.KEY_SUB_TYPE)
        val detailDisplayType = uri.getQueryParameter(ZendaVo.KEY_DETAIL_DISPLAY_TYPE)
        // KEY_CONTAINER_ID is "id", so this is the same parameter IdPairParser reads as the entity
        // id.
        val entityId = uri.getQueryParameter(ZendaVo.KEY_CONTAINER_ID) ?: ""
        val type = RecommendationType.RECOMMENDATIONS
        // Titles go through Uri.decode after getQueryParameter, so they are decoded twice. A
        // missing parameter becomes an empty string.
        val discoverName = Uri.decode(uri.getQueryParameter(ZendaVo.KEY_DISCOVER_NAME)) ?: ""
        val containerTitle = Uri.decode(uri.getQueryParameter(ZendaVo.KEY_CONTAINER_TITLE)) ?: ""

        return ZendaVo(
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

    private fun parseUpNext(uri: Uri): ZendaVo {
        // Only "tomorrow" selects TOMORROW; a missing or unknown timeframe falls back to TODAY.
        val timeframe = when (uri.getQueryParameter(ZendaVo.KEY_TIMEFRAME)) {
            ZendaVo.VALUE_TIMEFRAME_TOMORROW -> DayOption.TOMORROW
            else -> DayOption.TODAY
        }
        val entityId = uri.getQueryParameter(ZendaVo.KEY_CONTAINER_ID) ?: ""
        val type = RecommendationType.UP_NEXT
        val discoverName = Uri.decode(uri.getQueryParameter(ZendaVo.KEY_DISCOVER_NAME)) ?: ""
        val containerTitle = Uri.decode(uri.getQueryParameter(ZendaVo.KEY_CONTAINER_TITLE)) ?: ""

        return ZendaVo(
            id = entityId,
            discoverName = discoverName,
            type = type,
            containerTitle = containerTitle,
            timeframe = timeframe,
        )
    }

    /**
     * Featured sessions carry only id, names and type; the other fields keep their defaults.
     */
    private fun parseFeaturedSessions(uri: Uri): ZendaVo {
        val entityId = uri.getQueryParameter(ZendaVo.KEY_CONTAINER_ID) ?: ""
        val type = RecommendationType.FEATURED_SESSIONS
        val discoverName = Uri.decode(uri.getQueryParameter(ZendaVo.KEY_DISCOVER_NAME)) ?: ""
        val containerTitle = Uri.decode(uri.getQueryParameter(ZendaVo.KEY_CONTAINER_TITLE)) ?: ""

        return ZendaVo(
            id = entityId,
            discoverName = discoverName,
            type = type,
            containerTitle = containerTitle,
        )
    }
}
