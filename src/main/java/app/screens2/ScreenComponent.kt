/*
 * Builds and holds the discover and journey dependencies that the screen routes fetch from the
 * product's component registry. Shared pieces are lazy properties created once per instance:
 * configs, the database stream, the session transformer, the journey service and the journey use
 * cases. The three session use cases come from create functions that build a new object on every
 * call. Everything schedule-related is taken from ScheduleAppComponent on first use, so
 * constructing this component performs no lookup.
 */
package app.screens2

import android.content.Context
import attendee.journey.ActivityLimitFilter
import app.content.PreferenceStore
import app.discover.data.DefaultDiscoverRepository
import app.discover.usecase.FeaturedSessionsUseCase
import app.discover.usecase.DefaultGetDiscoverUseCase
import app.discover.usecase.GetDiscoverAuthStateUseCase
import app.discover.usecase.GetDiscoverUseCase
import app.discover.usecase.ScheduleFlowSource
import app.discover.usecase.SearchFlowSource
import app.discover.usecase.SessionFlowSource
import app.discover.usecase.TimeSlotFlowSource
import app.discover.usecase.UpNextSessionsUseCase
import app.discover3.ValueObservable
import app.discover4.DefaultDiscoverRemoteDataSource
import app.extensions.getAppComponent2
import app.feed.AgendaMapper
import app.feed.FeedItemMapper
import app.schedule.ScheduleAppComponent
import app.schedule3.ActionFilterUseCase
import app.schedule3.SessionTransformer
import data.catalog.EventRepository
import app.zalvanor.DefaultJourneyRemoteSource
import app.zalvanor.JourneyRetrofitProvider
import attendee.journey.DefaultGetJourneyActivitiesUseCase
import attendee.journey.DefaultUpdateJourneyActivityStatusUseCase
import attendee.journey.UpdateActivityStatusUseCase
import attendee.journey.JourneyStatusSource
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import discover.DiscoverRecommendationUseCase
import discover.config.DiscoverConfig
import discover.config.DiscoverConfigImpl
import discover.config.JourneyConfigImpl
import discover.local.DefaultDiscoverLocalDataSource
import discover.repository.DefaultJourneyLocalSource
import io.reactivex.Observable
import net.sqlcipher.database.SQLiteDatabase
import repository.zalvanor.DefaultJourneyRepository
import repository.zalvanor.DiscoverService
import theming.ThemingConfig
import zalvanor.query.JourneyActivityQueries

/**
 * The discover screen's data: its sources and use cases, built once on first use from the
 * schedule component and the app's user database, for AppComponent's view model factory.
 */
open class ScreenComponent(
    private val context: Context,
    private val product: ProductCore,
) : app.component.AppComponent {

    private val scheduleAppComponent by lazy { product.getComponent(ScheduleAppComponent::class.java) }
    private val appInfoProvider by lazy { product.getAppComponent2(AppInfoProvider::class) }
    /**
     * The journey local source and the discover local data source share this stream, which maps
     * each value emitted by one ValueObservable to its database.
     */
    private val database: Observable<SQLiteDatabase> by lazy { ValueObservable().map { it.database } }
    /**
     * Kotlin's default lazy is synchronized, so threads that read one of these properties for the
     * first time together still get a single instance.
     */
    open val discoverConfig: DiscoverConfig by lazy { DiscoverConfigImpl(ThemingConfig(context)) }
    /**
     * One transformer, built with its own reporter, serves both the featured and the
     * recommendation use cases.
     */
    private val transformer by lazy { SessionTransformer(scheduleAppComponent.createReporter()) }

    private val journeyConfig by lazy { JourneyConfigImpl(discoverConfig) }
    private val journeyLocalSource by lazy {
        DefaultJourneyLocalSource(journeyConfig, database, JourneyActivityQueries(), appInfoProvider, PreferenceStore.getInstance())
    }

    /**
     * One repository over a Retrofit-backed remote source and the local source. The journey view
     * models of both routes, and the journey use cases below, all reach the backend through it.
     */
    open val journeyService: DiscoverService by lazy {
        DefaultJourneyRepository(
            DefaultJourneyRemoteSource(discoverConfig, appInfoProvider, JourneyRetrofitProvider(product, journeyConfig).retrofitClient),
            journeyLocalSource,
        )
    }

    /**
     * Opens the journey's local store at start, as RecommendationsAppComponent opens its database:
     * the user database reaches it on a background thread, before the journey screens first read it.
     */
    override fun initialize() {
        // Reading the property runs its lazy initializer; the value itself is discarded.
        journeyLocalSource
    }

    /**
     * Nothing here is cached. Each call builds a new use case and asks the schedule component
     * again for its repository, filter collection and filter state, while the transformer is
     * shared.
     */
    open fun createFeaturedSessionsUseCase(): ScheduleFlowSource = FeaturedSessionsUseCase(
        scheduleAppComponent.createDatabaseRepository(),
        transformer,
        scheduleAppComponent.createFilterCollection(),
        scheduleAppComponent.buildFilterState(),
    )

    /**
     * Follows the same pattern as the featured use case, and also passes the schedule component's
     * screen.
     */
    open fun createSessionRepository(): SearchFlowSource = DiscoverRecommendationUseCase(
        scheduleAppComponent.screen,
        scheduleAppComponent.createDatabaseRepository(),
        transformer,
        scheduleAppComponent.createFilterCollection(),
        scheduleAppComponent.buildFilterState(),
    )

    /**
     * Uses its own reporter, the schedule's filter group and an action filter over its action
     * provider, in place of the shared transformer.
     */
    open fun createSessionStore(): TimeSlotFlowSource = UpNextSessionsUseCase(
        scheduleAppComponent.createReporter(),
        scheduleAppComponent.createFilterGroup(),
        ActionFilterUseCase(scheduleAppComponent.actionProvider()),
        scheduleAppComponent.createFilterCollection(),
        scheduleAppComponent.buildFilterState(),
    )

    open val searchStore: SessionFlowSource by lazy { GetDiscoverAuthStateUseCase(scheduleAppComponent.filterCache) }

    /**
     * Local and remote discover sources sit behind one repository; both read discoverConfig and
     * the app info, and the use case adds a FeedItemMapper.
     */
    open val storage: GetDiscoverUseCase by lazy {
        DefaultGetDiscoverUseCase(
            discoverConfig,
            DefaultDiscoverRepository(
                DefaultDiscoverLocalDataSource(discoverConfig, database, appInfoProvider),
                DefaultDiscoverRemoteDataSource(discoverConfig, appInfoProvider),
            ),
            FeedItemMapper(),
        )
    }

    /**
     * Shares journeyService with sessionViewModel, so reads and status updates go through one
     * repository.
     */
    open val sessionFeature: JourneyStatusSource by lazy { DefaultGetJourneyActivitiesUseCase(journeyService, AgendaMapper()) }

    /**
     * The discover sessions take their extra data through the schedule component's
     * createFilterCollection(), which holds every provider added there, so nothing is kept here.
     */
    open fun addComponentProvider(provider: () -> EventRepository) {
    }

    /**
     * Adds an ActivityLimitFilter to the same service and mapper pairing the read use cases use.
     */
    open val sessionViewModel: UpdateActivityStatusUseCase by lazy {
        DefaultUpdateJourneyActivityStatusUseCase(journeyService, AgendaMapper(), ActivityLimitFilter())
    }
}
