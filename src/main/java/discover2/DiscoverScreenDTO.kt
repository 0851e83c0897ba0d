/*
 * Holds a whole screen: its identifiers, a start time kept as text, and its containers.
 */
package discover2

data class DiscoverScreenDTO(
    val id : String,
    val name : String,
    val startTime : String,
    val containers : List<DiscoverContainerDTO>
)
