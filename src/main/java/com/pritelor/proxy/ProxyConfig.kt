package com.pritelor.proxy

import android.content.Context
import com.pritelor.core.model.ProductCore
import app.component.AppComponent
import app.component.ComponentBundle
import app.component.ComponentSource
import features.Screen
import navigation.NavigationComponent
import recommendation.RecommendationComponent
import recommendation.RecommendationFeature
import screen.ScreenComponent
import screens.ScreenFactory
import survey3.SurveyBadgeRefresher

open class ProxyConfig(context: Context, private val product: ProductCore) : ComponentSource {

    /**
     * Registers a no-op proxy service and a badge refresher for navigation.
     */
    override fun getComponents(): Array<ComponentBundle<out AppComponent>> {
        return arrayOf(
            ComponentBundle(ProxyService::class, EmptyProxyService()),
            ComponentBundle(NavigationComponent::class, SurveyBadgeRefresher())
        )
    }

    /**
     * Recommendation and screen features are bound to this product.
     */
    override fun getFeatureComponents(): Array<ComponentBundle<out Screen>> {
        return arrayOf(
            ComponentBundle(RecommendationComponent::class, RecommendationFeature(product)),
            ComponentBundle(ScreenComponent::class, ScreenFactory())
        )
    }

    override fun getProductVersion(): String {
        return version
    }

    override fun getModuleName(): String {
        return name
    }

    /**
     * These are declared after the overrides, yet initialized at construction, before any getter
     * call.
     */
    private val name = "proxy"
    private val version = context.getString(R.string.proxy_version)
}
