/*
 * Registers the recommendations module with the component system under a fixed name. It exposes
 * one app-level component bundle and one feature-screen bundle, both built for the given
 * ProductCore.
 */
package recommendations2

import android.content.Context
import android.database.Cursor
import app.adapter.CardHost
import app.adapter.DetailsItem
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import app.content.DataObject
import com.pritelor.core.model.ProductCore
import recommendation.RecommendationComponent
import recommendation.RecommendationFeature
import recommendation.app.RecommendationAppLazyInit
import recommendation.app.RecommendationsAppComponent
import recommendation.app.RecommendationsComponent
import feature.Screen

class RecommendationsModule(context: Context, private val product: ProductCore): ComponentSource {
    override val moduleName: String = "recommendations"
    /**
     * Read once from the string resource when the module is constructed.
     */
    override val productVersion: String = context.getString(R.string.recommendations_version)
    /**
     * A getter, so every access builds a new array and new component instances.
     */
    override val components: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(RecommendationsComponent::class, RecommendationsAppComponent(product), RecommendationAppLazyInit())
        )
    override val featureComponents: Array<ComponentBundle<out Screen>>
        get() = arrayOf(
            ComponentBundle(RecommendationComponent::class, RecommendationFeature(product))
        )
    /**
     * Returns an empty map rather than null, so the module adds no data sources.
     */
    override fun getDataSources(): Map<String, (Cursor, CardHost, DataObject) -> DetailsItem>? =
        emptyMap()
}
