/*
 * A closed set of states for an interest action: five stateless objects, plus Error, whose cause
 * may be null.
 */
package interests2

/**
 * Where an interest action stands: loading, ready to toggle, just saved, emptied, idle, or failed
 * with its cause.
 */
sealed class InterestActionState {
    object Loading : InterestActionState()
    object Toggle : InterestActionState()
    object Success : InterestActionState()
    object Empty : InterestActionState()
    object Idle : InterestActionState()
    data class Error(val cause: Throwable?) : InterestActionState()
}
