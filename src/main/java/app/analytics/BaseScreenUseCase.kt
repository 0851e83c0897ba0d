/*
 * Sends screen views to the analytics component's toolbarState, tagging each with the section
 * given at construction.
 */
package app.analytics

import app.analytics2.Screen
import app.session2.ScreenView as AnalyticsComponent
open class BaseScreenUseCase(
        private val analyticsComponent: AnalyticsComponent,
        private val section: String? = null
) : ScreenTracker {

    override fun <T : ScreenView> track(screenView: T, anonymize: (T) -> T) {
        val config = analyticsComponent.analyticsSettings
        // The caller's anonymize function runs only when analytics settings are anonymous.
        val anonymizedScreenView = if (config.isAnonymous) anonymize(screenView) else screenView
        trackScreenView(anonymizedScreenView)
    }

    fun trackScreenView(screenView: ScreenView?) {
        screenView?.let {
            // Missing properties become an empty map; a null screen view sends nothing.
            analyticsComponent.toolbarState.trackScreen(
                    Screen(it.getScreenId(), it.getTitle(), it.getPath(), it.getProperties() ?: emptyMap(), section)
                                                       )
        }
    }

    companion object
}
