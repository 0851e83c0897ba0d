/*
 * Holds an action's title and link, as nested inside a container.
 */
package discover2

data class DiscoverActionDTO(
    val title : String,
    val link : String
)
