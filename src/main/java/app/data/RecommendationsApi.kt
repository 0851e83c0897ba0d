/*
 * Declares a recommendation source's contract: isEnabled answers for a set of object types, and
 * getRecommendations answers through Callback instead of a return value.
 */
package app.data

import app.recommendations2.RecommendationObjectType

/**
 * A source of recommendations (the event backend, the proxy), asked through a callback; T is the
 * form in which the source delivers one recommendation.
 */
interface RecommendationsApi<T> {

    fun isEnabled(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean

    fun getRecommendations(recommendationObjectTypes: List<RecommendationObjectType>?, callback: Callback)

    interface Callback {
        // The list may be null even on success.
        fun onSuccess(result: List<Recommendation>?)

        fun onError(message: String)
    }
}
