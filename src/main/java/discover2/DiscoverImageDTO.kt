/*
 * Holds an image's URL and its width and height, used by containers.
 */
package discover2

data class DiscoverImageDTO(
    val url: String,
    val width: Int,
    val height: Int
)
