/*
 * States of an interests load; only Error carries data, a cause that may be null.
 */
package interests2

sealed class InterestsResult {
    object Loading : InterestsResult()
    object Empty : InterestsResult()
    object Success : InterestsResult()
    object Idle : InterestsResult()

    data class Error(val reason: Throwable?) : InterestsResult()
}
