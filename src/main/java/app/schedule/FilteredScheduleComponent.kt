/*
 * Builds the schedule's data pipeline and screens by wiring database repositories into session
 * streams, extra-data combiners, filters and page use cases. Data flows from
 * createDatabaseRepository into the stream factories, then through TemporalItemsSource and
 * FullAgendaUseCase into a ScheduleFilter or CategoryNameFilter, and from there into the schedule
 * and agenda pages that CombinedPagesUseCase combines. Most factory methods build new objects on
 * every call, so separate screens do not share repositories. The mutable factory lists, screen and
 * filterRepository are shared state, so providers must be added before screens are built if those
 * screens are to include them.
 */
package app.schedule

import actionlayout.ActionLayoutLoader
import actionlayout.ActionLayoutProvider
import app.action.ActionEntry
import app.actions.ActionComponent
import app.actions2.ActionsUseCase
import app.data.schema.LocalDatabaseSource
import app.data.schema.DatabaseObservable
import app.extensions.getAppComponent
import app.filter.FilterManager
import schedule2.DefaultScheduleConfig as DefaultFilterConfig
import schedule2.FilterConfig
import schedule2.SchedulePageResolver
import app.lazy.weakLazy
import recommendations2.RecommendationsLoader
import app.schedule3.ActionFilterUseCase
import app.schedule3.AllSessionsUseCase
import app.schedule3.AuthStateProvider
import app.schedule3.AuthStateUseCase
import app.schedule3.CategoryUseCase
import app.schedule3.CombinedPagesUseCase
import app.schedule3.DayTimelineSource
import app.schedule3.EventCategoryUseCase
import app.schedule3.ExtraDataCombiner
import app.schedule3.ExtraDataUseCase
import app.schedule3.FeaturedPhraseSessions
import app.schedule3.FilteredSessionsUseCase
import app.schedule3.FullAgendaUseCase
import app.schedule3.ItemTransformer
import app.schedule3.LockedSessionsUseCase
import app.schedule3.MyAgendaScheduleUseCase
import app.schedule3.PrivateSessionsUseCase
import app.schedule3.RecordSource
import app.schedule3.ScheduleGrouper
import app.schedule3.ScheduleSessionMapper
import app.schedule3.SchedulePageSource
import app.schedule3.SessionFilterUseCase
import app.schedule3.SessionOverlapAugmenter
import app.schedule3.SessionStream
import app.schedule3.SessionTransformer
import app.schedule3.TemporalItemsSource
import app.schedule3.TimelineSessionMapper
import app.filters.CategoryFilter
import schedule.ScheduleItemDetail
import app.semantics.ScheduleSemantics
import app.semantics.SemanticStrings
import sponsorship2.SponsorshipComponent
import com.pritelor.core.model.ProductCore
import filters.CategoryNameFilter
import filters.ScheduleFilterSemantics
import filters.ScheduleFilter
import data.catalog.EventMapper
import data.catalog.EventRepository
import data.catalog.EventTypeUseCase
import data.catalog.SessionRepository
import data.catalog.SessionTypeSource
import data.catalog.StatusListUseCase
import data.catalog.StatusUseCase
import filter.registry.FilterRegistryHolder
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import messaging.repository.MessageRepository
import messaging.repository.MessageRepositoryApi
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONException
import store.PrefsSponsorshipStore
import store.SponsorshipStore

open class FilteredScheduleComponent(protected val product: ProductCore) : ScheduleAppComponent {

    /**
     * Extra actions merged into actionProvider's result; they start out empty.
     */
    private var actionSetProvider: () -> Set<ActionEntry> = EmptyActionSetProvider

    /**
     * The unfiltered "SessionFilters" filter that registerDefaultListeners registers and
     * createSections reads from.
     */
    protected open val defaultAllSessionsFilter: ScheduleFilter by weakLazy {
        ScheduleFilter("SessionFilters",
            FullAgendaUseCase(createFilterGroup(), createFilterCollection(), { buildFilterState() }),
            createSessionFilter(),
            createDateFilter(),
            createSettings(),
            createReporter()
        )
    }

    /**
     * The lambda collects the type of every registered action into a set each time it runs, so it
     * reflects the registry at the moment ActionLayoutLoader calls it.
     */
    override val typeFilters: ActionLayoutProvider = ActionLayoutLoader(createReporter(), {
        product.getAppComponent<ActionComponent>().actionRegistry.getAll()
            .map { it.getType() }
            .toSet()
    })

    private val sortStrategy: SponsorshipStore = PrefsSponsorshipStore()
    override val filterCache: AuthStateUseCase = AuthStateProvider()

    /**
     * Read by the RecommendationsLoader factory only when that factory runs, so a later assignment
     * still reaches components built afterwards.
     */
    override var screen: SessionRepository? = null

    open val typePhrases: Map<String, EventMapper> by lazy(TypePhraseProvider)

    /**
     * createFilters runs each factory in this order, and each factory opens its own database
     * repository.
     */
    private val filterFactories = mutableListOf<() -> SessionStream>(
        {
            AllSessionsUseCase(createDatabaseRepository(),
                SessionTransformer(createReporter()))
        },
        {
            PrivateSessionsUseCase(createDatabaseRepository(),
                TimelineSessionMapper(createReporter()))
        },
        {
            LockedSessionsUseCase(createDatabaseRepository(),
                ScheduleSessionMapper(createReporter()))
        }

    )
    /**
     * Starts with two default providers, and addComponentProvider appends to it. The
     * RecommendationsLoader lambda reads screen and filterRepository when it runs, not when the
     * list is built.
     */
    private val componentFactories = mutableListOf<() -> EventRepository>(
        { ExtraDataUseCase(typePhrases, createDatabaseRepository()) },
        {
            RecommendationsLoader(
                screen, filterRepository
            )
        }
    )

    /**
     * Set up during construction with its own database repository, separate from the ones the
     * factories create.
     */
    override var filterRepository: RecordSource = FeaturedPhraseSessions(createDatabaseRepository())

    /**
     * Merges the non-null interceptors of all registered actions with actionSetProvider's set. For
     * example, if interceptors {A, B} meet extras {B}, the result is {A, B}.
     */
    override val actionProvider: () -> Set<ActionEntry> = {
        product.getAppComponent(ActionComponent::class).actionRegistry.getAll()
            .mapNotNull { it.getInterceptor() }
            .toSet() + actionSetProvider()
    }

    /**
     * Builds the same two pages as createSections, except that the schedule page reads from the
     * given filter manager rather than from the default filter.
     */
    private fun buildSessionComponents(filterManager: FilterManager): List<StatusUseCase> {
        return listOf(SchedulePageSource(createSettings().scheduleTabTitle,
            FilteredSessionsUseCase(filterManager),
            product.getAppComponent(SponsorshipComponent::class).sponsorshipView,
            ScheduleGrouper()),
            MyAgendaScheduleUseCase(
                createSettings().agendaTabTitle,
                ActionFilterUseCase(actionProvider()),
                SessionOverlapAugmenter(createReporter()),
                ScheduleGrouper(),
                filterCache,
                createReporter()
            )
        )
    }

    @Throws(JSONException::class)
    override fun createScreen(filter: CategoryFilter?): StatusListUseCase {
        val filterId = filter?.filterId()
        val values = filter?.filterValues()
        // A missing filter, a blank id or an empty value list all fall back to the default screen.
        // For example, a filter whose filterValues() returns an empty list never reaches
        // createFilterUseCase.
        if (!filterId.isNullOrEmpty() && !values.isNullOrEmpty()) {
            val filterGroup =
                createFilterUseCase(filterId, values)
            val statusUseCases = buildSessionComponents(filterGroup)
            // Registers the filter under its own id before the pages are returned, so lookups by
            // that id resolve to this instance.
            registerActions(filterGroup)
            return CombinedPagesUseCase(SchedulePageResolver(
                createReporter(),
                { statusUseCases.toSet() }
            ).getPages())
        } else return createDefaultScreen()
    }

    @Throws(JSONException::class)
    open fun createDefaultScreen(): StatusListUseCase {
        return CombinedPagesUseCase(
            SchedulePageResolver(
                createReporter(),
                { createSections().toSet() }
            ).getPages()
        )
    }

    private fun createFilterUseCase(filterId: String, values: List<String>): CategoryNameFilter {
        return CategoryNameFilter(
            filterId, FullAgendaUseCase(createFilterGroup(), createFilterCollection(), { buildFilterState() }),
            createSessionFilter(),
            createDateFilter(),
            createSettings(),
            createReporter(),
            values
        )
    }

    override fun buildFilterState(): ActionsUseCase<ScheduleItemDetail> {
        val actionComponent = product.getAppComponent(ActionComponent::class)
        // Takes the set of types from every registered action together with the action component's
        // loaders and update stream.
        return ActionsUseCase(product.getAppComponent(ActionComponent::class).actionRegistry.getAll().map { it.getType() }.toSet(),
            actionComponent.actionLoader,
            actionComponent.batchActionLoader,
            actionComponent.actionUpdates
        )
    }

    open fun createFilters(): List<SessionStream> {
        // Runs every factory on each call, so every call returns new stream instances in list
        // order.
        return filterFactories.map { it.invoke() }
    }

    open fun createComponents(): List<EventRepository> {
        return componentFactories.map { it.invoke() }
    }


    override fun createFilterModel(): ItemTransformer {
        return DayTimelineSource()
    }

    protected open fun loadDatabase(): Observable<SQLiteDatabase> {
        // Emissions are delivered on RxJava's io scheduler, which keeps database results off the
        // caller's thread.
        return DatabaseObservable().observeOn(Schedulers.io())
    }


    override fun initialize() {
    }

    override fun createFilterCollection(): EventTypeUseCase {
        // Combines every component provider registered at the time of the call. Providers added
        // later are not in this collection.
        return ExtraDataCombiner(createComponents())
    }

    override fun createFilterLoader(): SessionFilterUseCase {
        return SessionFilterUseCase(createDatabaseRepository(),
            SessionTransformer(createReporter()))
    }

    override fun createSettings(): ScheduleSemantics {
        return SemanticStrings()
    }

    override fun createReporter(): FilterConfig {
        return DefaultFilterConfig()
    }

    override fun registerDefaultListeners() {
        registerActions(defaultAllSessionsFilter)
    }

    /**
     * The registry receives a lambda that returns this same filterManager instance, together with
     * new filter semantics under the same id.
     */
    private fun registerActions(filterManager: FilterManager) {
        val filterRegistry = product.getAppComponent(FilterRegistryHolder::class).filterRegistry
        filterRegistry.registerFilter(filterManager.getId(), { filterManager })
        filterRegistry.registerSemantics(filterManager.getId(), ScheduleFilterSemantics())
    }

    override fun addComponentProvider(provider: () -> EventRepository) {
        // The new provider only takes effect in collections that createFilterCollection builds
        // after this call.
        componentFactories.add(provider)
    }

    protected open fun createSessionFilter(): EventCategoryUseCase {
        return EventCategoryUseCase(createDatabaseRepository())
    }

    protected open fun createDateFilter(): CategoryUseCase {
        return CategoryUseCase(createDatabaseRepository())
    }

    override fun createDatabaseRepository(): MessageRepositoryApi {
        // Each call wraps a new database observable, so no database source is shared between
        // callers.
        return MessageRepository(LocalDatabaseSource(loadDatabase()))
    }

    override fun createFilterGroup(): SessionTypeSource {
        return TemporalItemsSource(createFilters())
    }

    /**
     * The schedule page reads from the default filter, and the agenda page reads the actions from
     * actionProvider at the moment this method runs.
     */
    open fun createSections(): List<StatusUseCase> {
        return listOf(SchedulePageSource(createSettings().scheduleTabTitle,
            FilteredSessionsUseCase(defaultAllSessionsFilter),
            product.getAppComponent(SponsorshipComponent::class).sponsorshipView,
            ScheduleGrouper()),
            MyAgendaScheduleUseCase(
                createSettings().agendaTabTitle,
                ActionFilterUseCase(actionProvider()),
                SessionOverlapAugmenter(createReporter()),
                ScheduleGrouper(),
                filterCache,
                createReporter()
            )
        )
    }

    companion object;
}
