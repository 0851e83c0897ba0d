/*
 * Holds one discover result; every field except date has a default, so callers must always supply
 * date.
 */
package app.discover

import java.time.ZonedDateTime

@Suppress("DataClassShouldBeImmutable")
data class Discover(
    val id: String = "",
    val name: String = "",
    val startTime: String = "",
    val containers: List<DiscoverContainer> = listOf(),
    val date: ZonedDateTime,
    val error: DiscoverError? = null
)
