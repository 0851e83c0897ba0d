/*
 * A closed set of discover requests, whose only case looks one up by a string id.
 */
package app.discover.data

sealed class DiscoverRequest {
    data class DiscoverRequestById(val id: String) : DiscoverRequest()
}
