/*
 * Sets the tracked user on toolbarState, passing null whenever analytics settings are anonymous,
 * so no identity is recorded.
 */
package app.analytics

import app.session2.ScreenView as AnalyticsComponent
import session.User

class DefaultAnalyticsUserUseCase(
        private val analyticsComponent: AnalyticsComponent
) : AnalyticsUserUseCase {

    override fun trackUser(user: User?) {
        val config = analyticsComponent.analyticsSettings
        val anonymizedUser = if (config.isAnonymous) null else user
        analyticsComponent.toolbarState.setUser(anonymizedUser)
    }
}
