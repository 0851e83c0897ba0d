/*
 * Reads recommendation settings from the app's Settings store on every call and falls back to
 * built-in defaults when a key is absent. Sources come from a JSON array of objects, match
 * criteria from an array of strings, and the match mapping from a JSON object. Each is turned into
 * a plain Kotlin collection before it is returned.
 */
package recommendation.app

import android.text.TextUtils
import app.recommendations.SyncDTO as SyncDto
import app.resources.Settings
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RemoteRecommendationConfig : RecommendationConfig {
    override fun getSources(): Set<SyncDto> {
        val objects: JSONArray = Settings.getJsonArrayOr(
            "CONFIG_recommendation_sync",
            "[]"
        )
        // Items that are not JSON objects come back null and are dropped. For example,
        // [{"source":"s1","type":"talk"}] gives one SyncDto("s1","talk","talk").
        return (0..objects.length())
            .mapNotNull { objects.optJSONObject(it) }
            .map { sync: JSONObject ->
                val siteId: String = sync.optString("source")
                val type: String = sync.optString("type")
                // entries need both a source and a type; the subtype falls back to the type
                if (siteId.isBlank() || type.isBlank()) {
                    return@map null
                }
                var filter: String = sync.optString("subtype")
                if (TextUtils.isEmpty(filter)) {
                    filter = type
                }
                SyncDto(siteId, type, filter)
            }
            .filterNotNull()
            .toSet()
    }

    override fun isMatchesRespectPermissions(): Boolean {
        return Settings.getBoolean("CONFIG_matches_respects_permissions", true)
    }

    override fun isShowAttendeeRowThumbnail(): Boolean {
        return Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true)
    }

    override fun getMaxRetries(): Long {
        return Settings.getLong(
            "CONFIG_eb_recommendations_maximum_retries",
            5
        )
    }

    override fun isShowAddTagsButton(): Boolean {
        return Settings.getBoolean(
            "CONFIG_matches_empty_view_show_add_tags_btn",
            true
        )
    }

    override fun getMatchCriteria(): List<String> {
        val objects: JSONArray = Settings.getJsonArray("CONFIG_match_criteria")
        // optString turns each item into its string form, so numbers or booleans in the array are
        // kept as text.
        val strings: MutableList<String> = (0 until objects.length())
            .mapNotNull { objects.optString(it) }
            .toMutableList()
        // A missing or empty array falls back to connection, category and tag, in that order.
        if (strings.isEmpty()) {
            strings.addAll(listOf("connection", "category", "tag"))
        }
        return strings
    }

    override fun getMatchMapping(): Map<String, String> {
        // JSONObject.put throws JSONException only for a null key or a non-finite number, neither
        // of which occurs here, so the empty fallback is only a guard.
        val dStructure: JSONObject = try {
            JSONObject()
                .put("e:::connection", "phrase")
                .put("e:::tag", "phrase")
                .put("e:::category", "phrase")
                .put("a:::tag", "tag")
        } catch (e: JSONException) {
            JSONObject()
        }
        // A configured object replaces the whole default rather than merging with it, so keys left
        // out of the setting are absent from the result.
        val config: JSONObject = Settings.getJsonObjectOr(
            "CONFIG_match_mapping",
            dStructure
        )
        // Every value is read with optString, so non-string values come back in their string form.
        return config.keys()
            .asSequence()
            .map { key: String ->
                key to config.optString(
                    key
                )
            }
            .toMap()
    }

    override fun getSyncDelay(): Long {
        return Settings.getLong("CONFIG_sync_delay", 300)
    }

    override fun getRetryDelayMultiplier(): Long {
        return Settings.getLong(
            "CONFIG_eb_recommendations_retry_delay_multiplier",
            2
        )
    }

    override fun getRetryDelayMultiplierFallback(): Long {
        return Settings.getLong(
            "CONFIG_eb_recommendations_retry_delay_multiplier",
            2
        )
    }
}
