/*
 * Declares the proxy module's parts to the component system: a no-op ProxyService and a
 * SurveyBadgeRefresher as navigation component, plus recommendation and web survey feature
 * screens, under module name "proxy".
 */
package com.pritelor.proxy

import android.content.Context
import com.pritelor.core.model.ProductCore
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import feature.Screen
import navigation.NavigationComponent
import recommendation.RecommendationComponent
import recommendation.RecommendationFeature
import surveys.SurveysComponent
import elvafen.ProxyWebSurveysModule
import survey3.SurveyBadgeRefresher

open class ProxyConfig(context: Context, private val product: ProductCore) : ComponentSource {

    /**
     * A getter rather than a stored value, so each read builds a new array with new component
     * instances.
     */
    override val components: Array<ComponentBundle<out AppComponent>>
        get() = arrayOf(
            ComponentBundle(ProxyService::class, EmptyProxyService()),
            ComponentBundle(NavigationComponent::class, SurveyBadgeRefresher())
        )

    override val featureComponents: Array<ComponentBundle<out Screen>>
        get() = arrayOf(
            ComponentBundle(RecommendationComponent::class, RecommendationFeature(product)),
            ComponentBundle(SurveysComponent::class, ProxyWebSurveysModule())
        )

    override val moduleName = "proxy"
    /**
     * Read from resources once, during construction.
     */
    override val productVersion: String = context.getString(R.string.proxy_version)
}
