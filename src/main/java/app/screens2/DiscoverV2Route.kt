/*
 * Registers the discover "more" screen under its path, supplying its fragment, a link parser and a
 * view model factory. The view model takes the discover config and three session use cases from
 * ScreenComponent. It also takes the layout helper from the product module, filter state from the
 * schedule component, and the action registry and executor from the action component.
 */
package app.screens2

import app.actions.ActionComponent
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.extensions.getAppComponent
import app.schedule.ScheduleAppComponent
import app.zendavo.DiscoverMoreFragment
import com.pritelor.core.model.ProductCore
import discover.deeplink.DiscoverParser
import discover.ui.DiscoverMoreViewModel
import feature.Screen

/**
 * All sessions of one discover container (featured, recommended or up next), opened by the
 * container's "/discoverv2_more" link.
 */
open class DiscoverV2Route(
    open val context: Context,
    open val product: ProductCore,
) : Screen {

    private val screenComponent by lazy { product.getComponent(ScreenComponent::class.java) }
    private val discoverScreen by lazy { product.getModule(AppComponent::class.java) }

    open val helper = DiscoverParser()

    override val path: String
        get() = "/discoverv2_more"

    override fun createFragment(): Fragment = DiscoverMoreFragment()

    /**
     * The factory object exists from construction. The initializer, and every component lookup in
     * it, runs only when a view model is requested, and each run builds fresh session use cases.
     */
    open val viewModelFactory: ViewModelProvider.Factory = viewModelFactory {
        initializer {
            val actionComponent: ActionComponent = product.getAppComponent(ActionComponent::class)
            DiscoverMoreViewModel(
                screenComponent.discoverConfig,
                screenComponent.createFeaturedSessionsUseCase(),
                screenComponent.createSessionRepository(),
                screenComponent.createSessionStore(),
                discoverScreen.scheduleLayoutHelper,
                product.getComponent(ScheduleAppComponent::class.java).buildFilterState(),
                actionComponent.actionRegistry,
                actionComponent.executor,
            )
        }
    }
}
