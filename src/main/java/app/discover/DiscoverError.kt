/*
 * Carries the error details held in Discover.error; the underlying Throwable may be null.
 */
package app.discover

@Suppress("DataClassShouldBeImmutable")
data class DiscoverError(
    val title: String,
    val code: String,
    val status: Int,
    val detail: String,
    val error: Throwable?
)
