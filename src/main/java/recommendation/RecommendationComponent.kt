/*
 * Contract a recommendations screen exposes beyond Screen: its app component, view model factory,
 * list item factory, display settings and accessibility texts.
 */
package recommendation

import androidx.lifecycle.ViewModelProvider
import app.matches.ItemViewFactory
import recommendation.app.RecommendationsComponent
import feature.Screen

interface RecommendationComponent : Screen {
    fun getAppComponent(): RecommendationsComponent
    fun getViewModelFactory(): ViewModelProvider.Factory
    fun createListAdapter(): ItemViewFactory
    fun getSettings2(): RecommendationSettings
    fun getAccessibilityStrings(): AccessibilityStrings
}
