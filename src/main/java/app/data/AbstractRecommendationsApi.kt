/*
 * Gives JSON-backed recommendation sources a shared enable rule and a way to turn an array into
 * recommendations. Each index is read as an object, and entries that aren't objects or that the
 * subclass can't parse are dropped, keeping the order of the rest.
 */
package app.data

import app.recommendations2.RecommendationObjectType
import org.json.JSONArray
import org.json.JSONObject

/**
 * A recommendations API whose source answers with a JSON array of recommendation objects.
 */
abstract class AbstractRecommendationsApi : RecommendationsApi<JSONObject> {

    /**
     * Enabled only when at least one object type is asked for, so null and an empty list both
     * disable it.
     */
    override fun isEnabled(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean =
        !recommendationObjectTypes.isNullOrEmpty()

    /** Null for an object that can't be read; it is left out. */
    abstract fun parseRecommendation(jsonObject: JSONObject): Recommendation?

    fun parseRecommendations(array: JSONArray): List<Recommendation> =
        (0 until array.length()).mapNotNull { index -> array.optJSONObject(index)?.let(::parseRecommendation) }
}
