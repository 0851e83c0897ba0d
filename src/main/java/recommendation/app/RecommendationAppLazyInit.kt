/*
 * Wires the recommendations feature into the app when its component is created. Initialization
 * registers a ModelBootstrap clear listener and caches a recommendations API in the component's
 * registry under the "eventbase" key. When ModelBootstrap later reports a clear, onClear looks up
 * the recommendations and schedule components from ProductCore. It then gives the schedule
 * component a use case that wraps a new recommendations provider. Builds or products without the
 * schedule component only log and carry on.
 */
package recommendation.app

import app.component.ComponentInitializer
import app.content.ModelBootstrap
import app.data.EbRecommendationsApi
import app.extensions.getAppComponent
import app.schedule.ScheduleAppComponent
import app.util.AppUtils
import app.util.Logger
import com.pritelor.core.model.ProductCore
import schedule.recommendations.ScheduleRecommendationsUseCase

open class RecommendationAppLazyInit : ComponentInitializer<RecommendationsComponent>(),
    ModelBootstrap.ClearListener {
    override fun initialize(component: RecommendationsComponent) {
        // The listener is added on the main thread, so the registration may happen after
        // initialize has returned.
        AppUtils.runOnMainThread { ModelBootstrap.addListener(this) }
        val api = EbRecommendationsApi(component.createConfig())
        component.getRegistry().cacheItems("eventbase", api)
    }

    override fun onClear() {
        try {
            val component = getAppComponent<RecommendationsComponent>(
                ProductCore.getInstance(), RecommendationsComponent::class
            )
            val scheduleComponent = getAppComponent(
                ProductCore.getInstance(), ScheduleAppComponent::class
            )
            // Each clear builds a new provider and replaces the value already held in the schedule
            // component's screen property.
            scheduleComponent.screen = ScheduleRecommendationsUseCase(component.createRecommendationsUseCase())
            Logger.debug(
                "RecommendAppLazyInit",
                "DefaultScheduleRecommendationsUseCase successfully registered with ScheduleAppComponent"
            )
        } catch (e: NoClassDefFoundError) {
            // A schedule class missing at run time is logged and swallowed, so onClear never
            // throws for it.
            Logger.debug(
                "RecommendAppLazyInit",
                "No ScheduleAppComponent interface in build, ScheduleRecommendationsUseCase not registered"
            )
        } catch (e: IllegalArgumentException) {
            // Here getAppComponent throwing IllegalArgumentException is treated as the product not
            // holding that component.
            Logger.debug(
                "RecommendAppLazyInit",
                "No ScheduleAppComponent found in Product, ScheduleRecommendationsUseCase not registered"
            )
        }
    }

    companion object
}
