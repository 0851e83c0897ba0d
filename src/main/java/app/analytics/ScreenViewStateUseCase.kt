package app.analytics

import app.session2.ScreenView as AnalyticsComponent

/**
 * Tracking is on while the user's analytics settings allow it.
 */
class ScreenViewStateUseCase(
        private val analyticsComponent: AnalyticsComponent
) : StateTracker {
    override fun isEnabled(): Boolean = analyticsComponent.filterState.isEnabled
}
