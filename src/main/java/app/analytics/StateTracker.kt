package app.analytics

/**
 * Whether analytics tracking is on.
 */
interface StateTracker {
    fun isEnabled(): Boolean

    /** Whether the user's analytics are anonymous: tracked without the user. */
    fun isHidden(): Boolean

    fun setHidden(hidden: Boolean)

    /** Turns tracking on. */
    fun enable()

    /** Turns tracking off. */
    fun disable()
}
