/*
 * Builds the Today screen: its fragment, a ViewModel factory, and the use cases, mappers and
 * adapter the screen needs. Most inputs come from the ScheduleAppComponent, ActionComponent and
 * ScheduleDependencies registered on the product. The current-time flow, image loader and image
 * store are held through weakLazy, while most create methods build new objects on each call. The
 * two factory maps start empty here and are passed to the adapter and the list mapper.
 */
package app.today2

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import actions.view.ActionViewFactory
import app.extensions.getAppComponent
import app.extensions.getEventBaseApplication
import app.extensions.getScreenComponent
import app.lazy.weakLazy
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleDependencies
import app.today.ActionListAdapter
import app.today.BaseViewHolder
import app.today.DelegatingScheduleItemFactory
import app.today.IdentifiableItem
import app.today.TodayFragment
import app.today.TodayListMapper
import app.today.TodayViewModel
import app.today.ViewIntent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectType
import com.pritelor.core.model.ProductCore
import feature.Screen
import app.actions.ActionComponent
import actionlayout.ActionLayoutConfig
import schedule.ScheduleItemDetail
import app.agenda.ui.DateFormatter
import app.schedule.viewmodel.ScheduleTransformer
import screenkind.ScreenKind
import screenkind.StandardScreenKind
import session.UserManager
import session.today.CurrentTimeFlow
import session.today.SemanticsStrings
import session.today.TodayCarouselSessionsUseCase
import session.today.TodayCarouselUseCase
import session.today.TodayGreetingUseCase
import session.today.TodaySessionListUseCase
import today.image.TodayImageLoaderFactory as ImageLoaderFactory
import today.image.TodayImageStore
import coil.ImageLoader

open class TodayComponent(
    protected val context: Context,
    protected val product: ProductCore,
) : Screen {

    /**
     * The instance from this delegate is passed to the carousel-sessions, session-list and
     * greeting use cases built below.
     */
    protected val currentTimeFlow by weakLazy { CurrentTimeFlow(context) }
    open val imageLoader: ImageLoader by weakLazy {
        ImageLoaderFactory(
            context,
            product.getAppComponent<AppInfoProvider>(),
        ).newImageLoader() }
    /**
     * Built with the result of createServiceConfig, so overriding that method changes the service
     * URL and cache duration this store receives.
     */
    open val todayImageStore: TodayImageStore by weakLazy {
        TodayImageStore(context, createServiceConfig(), product.getAppComponent<AppInfoProvider>()) }
    /**
     * Keyed by item class. Each entry builds a view holder from a parent ViewGroup, an action view
     * factory, a layout config and an intent callback.
     */
    private val viewFactories = mutableMapOf<Class<IdentifiableItem>, (
        ViewGroup,
        ActionViewFactory,
        ActionLayoutConfig,
        (ViewIntent) -> Unit
    ) -> BaseViewHolder<*, *>>()
    /**
     * Keyed by object type. Each entry turns a schedule item into a displayable item with the help
     * of a date formatter.
     */
    private val sessionViewFactories = mutableMapOf<ObjectType, (DateFormatter, ScheduleItemDetail) -> IdentifiableItem>()

    override fun createFragment(): Fragment = TodayFragment()

    fun screenKind(): ScreenKind = StandardScreenKind

    override fun initialize() {}

    /**
     * Supports only TodayViewModel; any other class throws IllegalArgumentException. Every create
     * call rebuilds the sources through the open create methods, so subclasses can replace any one
     * of them.
     */
    open fun createViewModelFactory() = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return when {
                modelClass == TodayViewModel::class.java -> {
                    val appComponent = product.getAppComponent<ScheduleAppComponent>()
                    val actionComponent = product.getAppComponent<ActionComponent>()
                    // Arguments are positional: greeting, carousel, list mapper, session list and
                    // item factory sources, followed by the action registry, the executor and a
                    // reference to the filter-state builder.
                    TodayViewModel(
                        appComponent.filterCache,
                        createAgendaSource(),
                        createSessionSource(),
                        createLocalDataSource(),
                        createTodayDataSource(),
                        createDataSource(),
                        actionComponent.actionRegistry,
                        actionComponent.executor,
                        appComponent::buildFilterState
                    ) as T
                }
                else -> throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
        }
    }

    /**
     * Resolves components through the application rather than the product. Builds an
     * ActionViewFactory over the action registry and loads the type-filter config once, when the
     * adapter is created.
     */
    open fun createTodayItem(onClick: (ViewIntent) -> Unit): ActionListAdapter = getEventBaseApplication().run {
        val componentActions = getAppComponent<ActionComponent>()
        val appComponent = getAppComponent<ScheduleAppComponent>()
        val viewFactory = ActionViewFactory(
            componentActions.actionRegistry
        )
        ActionListAdapter(
            viewFactory,
            appComponent.typeFilters.loadConfig(),
            onClick,
            viewFactories
        )
    }

    @Suppress("SpellCheckingInspection")
    open fun createDataSource(): ScheduleTransformer = product.run {
        val appComponent = getAppComponent<ScheduleAppComponent>()
        // Combines the screen's schedule repository with newly created settings and reporter
        // objects from the app component.
        DelegatingScheduleItemFactory(
            product.getScreenComponent<ScheduleDependencies>().scheduleRepository,
            appComponent.createSettings(),
            appComponent.createReporter()
        )
    }

    /**
     * Each call creates a new filter group and filter collection, and createSessionSource calls
     * it, so each carousel use case gets its own.
     */
    open fun createSessionFilter(): TodayCarouselSessionsUseCase = product.run {
        val appComponent = getAppComponent<ScheduleAppComponent>()
        TodayCarouselSessionsUseCase(
            appComponent.createFilterGroup(),
            appComponent.createFilterCollection(),
            appComponent.actionProvider,
            currentTimeFlow
        )
    }

    /**
     * The date formatter takes the id of the time zone of a freshly created reporter.
     */
    open fun createLocalDataSource() = TodayListMapper(
        DateFormatter(
            context,
            product
                .getAppComponent<ScheduleAppComponent>()
                .createReporter()
                .timeZone.id
        ),
        product.getScreenComponent<ScheduleDependencies>().path,
        sessionViewFactories
    )

    open fun createSessionSource(): TodayCarouselUseCase = product.getAppComponent<ScheduleAppComponent>().run {
        TodayCarouselUseCase(
            createClock(),
            filterCache,
            createSessionFilter()
        )
    }

    /**
     * Receives its own newly created filter group and collection, plus the shared time flow.
     */
    open fun createTodayDataSource() = product.getAppComponent<ScheduleAppComponent>().run {
        TodaySessionListUseCase(
            createClock(),
            filterCache,
            createFilterGroup(),
            createFilterCollection(),
            actionProvider,
            currentTimeFlow
        )
    }

    /**
     * Takes the user manager from the product and shares the image store and time flow held above.
     */
    open fun createAgendaSource() = TodayGreetingUseCase(
        product.getAppComponent<UserManager>(),
        createClock(),
        todayImageStore,
        currentTimeFlow
    )

    /**
     * Override point for the SemanticsStrings object; a new one is made on every call.
     */
    open fun createClock() = SemanticsStrings()

    open fun createServiceConfig() = ServiceConfig()

    /**
     * Path string this Screen reports.
     */
    override val path = "/today"
}
