/*
 * Sends screen views to analytics through the app component that is looked up from the ProductCore
 * singleton on every call.
 */
package app.screens

import app.analytics.ScreenView
import com.pritelor.core.model.ProductCore
import app.session2.ScreenView as AnalyticsComponent
import app.extensions.getAppComponent

object ScreenTracker {

    @JvmStatic
    fun trackScreenView(screenView: ScreenView) {
        val productCore = ProductCore.getInstance()
        val screenViewComponent = productCore.getAppComponent(AnalyticsComponent::class)
        // Goes through detailsScreenTracker, while trackScreenViewAsync uses screenTracker; both
        // pass an identity lambda as the second argument.
        screenViewComponent.detailsScreenTracker.track(screenView) { it }
    }

    @JvmStatic
    fun trackScreenViewAsync(screenView: ScreenView) {
        val productCore = ProductCore.getInstance()
        val screenViewComponent = productCore.getAppComponent(AnalyticsComponent::class)
        screenViewComponent.screenTracker.track(screenView) { it }
    }

}
