/*
 * Caches a ProxyRecommendationsApi under the key "proxy" in the component's registry during
 * initialization.
 */
package app.proxy.recommendations

import recommendation.app.RecommendationAppLazyInit
import recommendation.app.RecommendationsComponent

class ProxyApiModule : RecommendationAppLazyInit() {
    override fun initialize(component: RecommendationsComponent) {
        // Base setup runs before the registration.
        super.initialize(component)
        with (component) {
            getRegistry().cacheItems("proxy", ProxyRecommendationsApi())
        }
    }
}
