package app.analytics

import session.User

/**
 * Sets or clears the analytics user; null clears the current user.
 */
interface AnalyticsUserUseCase {
    fun trackUser(user: User?)

    /** Sets the session's user again, so a changed anonymity setting applies to it. */
    fun refresh(session: User?) = trackUser(session)
}
