/*
 * Search tracking event named search.v1. Its properties give the keyword and type separately and
 * joined, so type text with keyword cat gives text: cat.
 */
package app.search.analytics

import app.analytics.TrackingEvent

class SearchAnalyticsEvent(private val searchKeyword: String, private val searchType: String, private val searchResult: Int) : TrackingEvent {

    override val name: String
        get() = "search.v1"

    override val properties
        get() = mapOf(
            "search" to "$searchType: $searchKeyword",
            "keyword" to searchKeyword,
            "search_type" to searchType,
            "search_result" to searchResult
        )
}
