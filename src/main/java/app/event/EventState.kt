/*
 * getMinRequired returns total and getMaxSupported returns active; the defaults give zero for
 * both.
 */
package app.event

/**
 * Counts of the last fetched event list: all events, the ones not deleted, and their ids.
 */
data class EventState(
    val total: Int = 0,
    val active: Int = 0,
    val ids: Set<String> = emptySet(),
) {
    fun getMinRequired(): Int = total

    fun getMaxSupported(): Int = active
}
