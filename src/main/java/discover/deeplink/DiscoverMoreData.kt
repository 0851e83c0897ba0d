/*
 * Holds the fields needed to open more of one Discover container, together with the string keys
 * and fixed values that name these fields and their choices. The key constants, the container type
 * values, the data source values and the one named timeframe value are all plain strings shared
 * through the companion.
 */
package discover.deeplink

import app.discover.usecase.DataSource
import app.discover.usecase.DayOption
import recommendation.model.RecommendationType

/**
 * The fields that apply depend on type. source, objType, subType and detailDisplayType are set
 * only for recommendations, and timeframe only for up next.
 */
data class DiscoverMoreData(
    val id: String,
    val discoverName: String,
    val type: RecommendationType,
    val containerTitle: String,
    val source: DataSource? = null,
    val objType: String? = null,
    val subType: String? = null,
    val detailDisplayType: String? = null,
    val timeframe: DayOption = DayOption.TODAY,
) {
    companion object {
        const val KEY_CONTAINER_TYPE = "container_type"
        /**
         * Shares the "id" key used by the journey parsers.
         */
        const val KEY_CONTAINER_ID = "id"
        const val KEY_CONTAINER_TITLE = "container_title"
        const val KEY_DISCOVER_NAME = "discover_name"
        const val KEY_DATA_SOURCE = "source"
        /**
         * The key is plural (obj_types), while the field holds a single objType string.
         */
        const val KEY_OBJ_TYPES = "obj_types"
        const val KEY_SUB_TYPE = "sub_type"
        /**
         * The key is "details_display_type" (plural "details"), which differs from the constant
         * name.
         */
        const val KEY_DETAIL_DISPLAY_TYPE = "details_display_type"
        const val KEY_TIMEFRAME = "timeframe"

        /**
         * Container type values, one for each kind of container that can be opened for more.
         */
        const val CONTAINER_TYPE_RECOMMENDATIONS = "recommendations"
        const val CONTAINER_TYPE_UP_NEXT = "up_next"
        const val CONTAINER_TYPE_FEATURED_SESSIONS = "featured_sessions"

        /**
         * The two data source values; only recommendation data has a source.
         */
        const val VALUE_DATA_SOURCE_EVENTBASE = "eventbase"
        const val VALUE_DATA_SOURCE_PROXY = "proxy"

        /**
         * No constant names today, which is the field's default, so tomorrow is the only timeframe
         * value given a name.
         */
        const val VALUE_TIMEFRAME_TOMORROW = "tomorrow"
    }
}
