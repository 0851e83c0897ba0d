/*
 * Screen tracker that labels every tracked screen with the "details" section.
 */
package app.analytics

import app.session2.ScreenView as AnalyticsComponent
class DefaultAnalyticDetailsScreenUseCase(
        private val analyticsComponent: AnalyticsComponent
) : BaseScreenUseCase(analyticsComponent, "details") {

    private val TAG = "DefaultAnalyticDetailsScreenUseCase"

}
