/*
 * Builds a JourneyMoreData from a deep-link Uri only when the container type query parameter
 * selects the attendee journey. The ids and the title are read from the same query string. Any
 * other or absent container type gives null, so no partial data is ever returned.
 */
package discover.deeplink

import android.net.Uri

class JourneyParser {
    /**
     * Returns null unless container_type is exactly "attendee_journey".
     */
    fun parse(uri: Uri): JourneyMoreData? {
        // getQueryParameter returns null for an absent key, and null matches no branch but else.
        return when (uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_TYPE)) {
            "attendee_journey" -> {
                // Missing id or list_id become empty strings, never null.
                val entityId = uri.getQueryParameter("id") ?: ""
                val queryId = uri.getQueryParameter("list_id") ?: ""
                // Uri.decode is applied to a value getQueryParameter has already decoded, so a
                // literal "%" sequence in the title is decoded twice. No empty-string fallback
                // here, unlike the id fields.
                val containerTitle = Uri.decode(uri.getQueryParameter(DiscoverMoreData.KEY_CONTAINER_TITLE))

                JourneyMoreData(
                    id = entityId,
                    title = containerTitle,
                    listId = queryId,
                )
            }
            else -> null
        }
    }

    @Suppress("PropertyName", "VariableNaming")
    companion object {
        /**
         * Same keys as IdPairParser's constants.
         */
        const val KEY_ENTITY_ID = "id"
        const val KEY_QUERY_ID = "list_id"
    }
}
