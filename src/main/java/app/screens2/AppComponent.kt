/*
 * Wires the discover v2 screen. Components and modules are pulled from the product lazily, and the
 * discover config and strings, the mapper, the view-type registry and the event tracker are each
 * built once on first read. A ViewModel factory assembles DiscoverViewModel from these shared
 * pieces plus services fetched per creation. As a Screen it supplies the fragment, its route path
 * and the menu view-holder factory.
 */
package app.screens2

import app.actions.ActionComponent
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.agenda.ui.ScheduleTimeContext
import app.discover.intent.DiscoverViewModel
import app.discover.state2.ScheduleViewHolderRegistry
import app.discover.state2.SessionComposableFactory
import app.discover.usecase.GetDiscoverUseCase
import app.discover.usecase.ScheduleFlowSource
import app.discover.usecase.SearchFlowSource
import app.discover.usecase.SessionFlowSource
import app.discover.usecase.TimeSlotFlowSource
import app.discover2.DiscoverLabels
import app.discover2.DiscoverStrings
import app.strings.AnalyticsFactory
import app.strings.JourneyStrings
import discover.config.DiscoverConfig
import veltaria.ScheduleStyle
import app.extensions.getAppComponent
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleDependencies
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore
import discover.view.DiscoverFragment
import discover.view.DiscoverMapper
import draveNor.ThemeUiStateFactory
import draveNor.UiStateFactory
import schedule2.FilterConfig
import feature.Screen
import session.UserManager

open class AppComponent(
    open val context: Context,
    open val product: ProductCore
) : Screen {


    /**
     * The product lookup happens on first read, whether from another property or from the
     * ViewModel factory, and its result is kept.
     */
    open val appComponent: ScreenComponent by lazy {
        product.getComponent(ScreenComponent::class.java)
    }

    open val scheduleAppComponent: ScheduleAppComponent by lazy {
        product.getComponent(ScheduleAppComponent::class.java)
    }

    open val scheduleScreenComponent: ScheduleDependencies by lazy {
        product.getModule(ScheduleDependencies::class.java)
    }

    private val viewModelFactory: FilterConfig by lazy {
        scheduleScreenComponent.appComponent.createReporter()
    }

    /**
     * The discover screens' config and texts (discover, discover v2 and attendee journey screens).
     */
    open val discoverComponent: DiscoverParts by lazy {
        // Combines the screen component's config with strings objects built here, so first access
        // also triggers the ScreenComponent lookup.
        DiscoverParts(appComponent.discoverConfig, DiscoverStrings(), JourneyStrings())
    }

    /**
     * The schedule screen's style, which the discover screens apply to their context too.
     */
    open val scheduleComponent: ScheduleParts by lazy { ScheduleParts(scheduleScreenComponent.scheduleStyle) }

    class DiscoverParts(val config: DiscoverConfig, val labels: DiscoverLabels, val analyticsFactory: AnalyticsFactory)

    class ScheduleParts(val style: ScheduleStyle)

    open val scheduleLayoutHelper: DiscoverMapper by lazy {
        DiscoverMapper(
            scheduleScreenComponent.scheduleRepository
        )
    }

    /**
     * Only SessionComposableFactory is registered, so its item classes take view types from 0 in
     * the order it lists them, and getViewTypeFor throws for any other ScheduleItem class.
     */
    open val viewHolderRegistry: ScheduleViewHolderRegistry by lazy {
        ScheduleViewHolderRegistry().apply {
            register(
                SessionComposableFactory(
                    scheduleAppComponent.createSettings(),
                    scheduleScreenComponent.scheduleStyle,
                    scheduleAppComponent.typeFilters
                )
            )
        }
    }


    /**
     * ScreenView is looked up once, and only its event tracker is kept.
     */
    open val analyticsTrackUseCase by lazy {
        val service: ScreenView = product.getAppComponent(ScreenView::class)
        service.eventTracker
    }

    /**
     * Not cached: each call creates a reporter through scheduleAppComponent to read its default
     * timezone and pairs it with this component's context.
     */
    open fun createScheduleRequest() = ScheduleTimeContext(
        context,
        scheduleAppComponent.createReporter().defaultTimezone
    )


    /**
     * The returned factory holds no state of its own. Every create call gathers its collaborators
     * again, while the lazy members it reads (screen component, mapper, event tracker) are built
     * once and shared between ViewModels.
     */
    open fun createViewModelFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Any other ViewModel class fails with IllegalArgumentException, so a provider
                // using this factory can create only DiscoverViewModel.
                if (modelClass != DiscoverViewModel::class.java)
                    throw IllegalArgumentException("Unknown ViewModel $modelClass");

                // Action and user services are looked up from the product on each create call.
                val actionComponent: ActionComponent = product.getAppComponent(ActionComponent::class)

                val userManager: UserManager = product.getAppComponent(UserManager::class)

                val scheduleFlowSource: ScheduleFlowSource = this@AppComponent.appComponent.createFeaturedSessionsUseCase()
                val currentFlow: SearchFlowSource = this@AppComponent.appComponent.createSessionRepository()
                val discoverFlow: TimeSlotFlowSource = this@AppComponent.appComponent.createSessionStore()

                val sessionFlowSource: SessionFlowSource = this@AppComponent.appComponent.searchStore
                val discoverUseCase: GetDiscoverUseCase = this@AppComponent.appComponent.storage
                val discoverMapper = this@AppComponent.scheduleLayoutHelper
                val scheduleFilterState = this@AppComponent.scheduleAppComponent.buildFilterState()

                val actionRegistry = actionComponent.actionRegistry
                val actionExecutor = actionComponent.executor
                val eventTracker = this@AppComponent.analyticsTrackUseCase

                // The unchecked cast to T holds because the check above guarantees that T is
                // DiscoverViewModel.
                return DiscoverViewModel(
                    sessionFlowSource = sessionFlowSource,
                    getDiscoverUseCase = discoverUseCase,
                    scheduleFlow = scheduleFlowSource,
                    currentFlow = currentFlow,
                    discoverFlow = discoverFlow,
                    discoverMapper = discoverMapper,
                    scheduleFilterState = scheduleFilterState,
                    actionRegistry = actionRegistry,
                    actionExecutor = actionExecutor,
                    analyticsTrackUseCase = eventTracker,
                    userManager = userManager,
                    journeyStatusSource = this@AppComponent.appComponent.sessionFeature,
                    updateActivityStatusUseCase = this@AppComponent.appComponent.sessionViewModel
                ) as T
            }
        }
    }

    /**
     * Returns a new DiscoverFragment on each call, built with no arguments.
     */
    override fun createFragment(): Fragment {
        return DiscoverFragment()
    }


    /**
     * Fixed route string for this screen.
     */
    override val path: String
        get() = "/discoverv2_sequence"


    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY


    companion object {}

    /**
     * Uses the context passed in, not the component's own context, and builds a new factory on
     * each call.
     */
    open fun createDateFormatter(context: Context): UiStateFactory {
        return ThemeUiStateFactory(context)
    }



}
