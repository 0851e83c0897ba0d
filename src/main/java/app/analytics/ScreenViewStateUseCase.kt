package app.analytics

import app.session2.AnalyticsComponent

/**
 * Tracking is on while the user's analytics settings allow it.
 */
class ScreenViewStateUseCase(
        private val analyticsComponent: AnalyticsComponent
) : StateTracker {
    override fun isEnabled(): Boolean = analyticsComponent.filterState.isEnabled

    override fun isHidden(): Boolean = analyticsComponent.filterState.isAnonymous

    override fun setHidden(hidden: Boolean) {
        analyticsComponent.filterState.isAnonymous = hidden
    }

    override fun enable() {
        analyticsComponent.filterState.isTrackingEnabled = true
    }

    override fun disable() {
        analyticsComponent.filterState.isTrackingEnabled = false
    }
}
