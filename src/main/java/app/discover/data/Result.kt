/*
 * Four outcomes: Success with a possibly null screen, Failure with backend error fields, Loading,
 * and Empty.
 */
package app.discover.data

import discover2.DiscoverScreenDTO

/**
 * Outcome of reading a discover sequence, locally or from the backend.
 */
sealed class Result {
    data class Success(val data: DiscoverScreenDTO?) : Result()

    /**
     * A Failure built with no arguments has empty texts, status 0 and no throwable.
     */
    data class Failure(
        val title: String = "",
        val detail: String = "",
        val status: Int = 0,
        val code: String = "",
        val error: Throwable? = null,
    ) : Result()

    object Loading : Result()

    /** The backend answered 304: the cached screen is still current. */
    object Empty : Result()
}
