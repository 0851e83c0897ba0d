package app.analytics

import app.session2.ScreenView as AnalyticsComponent
/**
 * Tracking is on while the user's analytics settings allow it.
 */
class ScreenViewStateUseCase(
        private val analyticsComponent: AnalyticsComponent
) : StateTracker {
    override fun isEnabled(): Boolean = analyticsComponent.analyticsSettings.isEnabled

    override fun isHidden(): Boolean = analyticsComponent.analyticsSettings.isAnonymous

    override fun setHidden(hidden: Boolean) {
        analyticsComponent.analyticsSettings.isAnonymous = hidden
    }

    override fun enable() {
        analyticsComponent.analyticsSettings.isTrackingEnabled = true
    }

    override fun disable() {
        analyticsComponent.analyticsSettings.isTrackingEnabled = false
    }
}
