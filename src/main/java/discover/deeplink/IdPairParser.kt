/*
 * Reads the id and list_id query parameters into a pair, with null in either slot when that
 * parameter is absent.
 */
package discover.deeplink

import android.net.Uri

class IdPairParser {
    fun parse(uri: Uri): Pair<String?, String?> {
        val entityId = uri.getQueryParameter("id")
        val queryId = uri.getQueryParameter("list_id")

        return Pair(entityId, queryId)
    }

    @Suppress("PropertyName", "VariableNaming")
    companion object {
        const val KEY_ENTITY_ID = "id"
        const val KEY_QUERY_ID = "list_id"
    }
}
