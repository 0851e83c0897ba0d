/*
 * A closed set of three refresh outcomes, so a when expression over them needs no else branch.
 */
package app.event

/**
 * Outcome of refreshing the event list from the backend.
 */
sealed class RefreshResult {
    /** The refresh ran; isEmpty tells that the backend returned no events. */
    data class Success(val isEmpty: Boolean) : RefreshResult()

    data class Failure(val error: Throwable) : RefreshResult()

    /** Nothing had to be refreshed. */
    object Unchanged : RefreshResult()
}
