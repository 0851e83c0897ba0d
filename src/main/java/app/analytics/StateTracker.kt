package app.analytics

/**
 * Whether analytics tracking is on.
 */
interface StateTracker {
    fun isEnabled(): Boolean
}
