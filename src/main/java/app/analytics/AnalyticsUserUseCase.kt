package app.analytics

import session.User

/**
 * Sets or clears the analytics user; null clears the current user.
 */
interface AnalyticsUserUseCase {
    fun trackUser(user: User?)
}
