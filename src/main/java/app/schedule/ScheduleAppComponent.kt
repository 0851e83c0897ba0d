/*
 * Defines the app-level schedule contract: a screen built from an optional category filter,
 * factories for repositories, filters, settings and reporter, and shared state in filterCache,
 * screen and filterRepository. The default actionProvider returns an empty set unless an
 * implementation overrides it. Implementations such as FilteredScheduleComponent build new objects
 * in most factory methods.
 */
package app.schedule

import actionlayout.ActionLayoutProvider
import app.action.ActionEntry
import app.actions2.ActionsUseCase
import app.component.AppComponent
import schedule2.FilterConfig
import app.schedule3.AuthStateUseCase
import app.schedule3.ItemTransformer
import app.schedule3.RecordSource
import app.schedule3.SessionFilterUseCase
import app.filters.CategoryFilter
import schedule.ScheduleItemDetail
import app.semantics.ScheduleSemantics
import data.catalog.EventRepository
import data.catalog.EventTypeUseCase
import data.catalog.SessionRepository
import data.catalog.SessionTypeSource
import data.catalog.StatusListUseCase
import messaging.repository.MessageRepositoryApi
import org.json.JSONException

interface ScheduleAppComponent : AppComponent {

    /**
     * A null filter is allowed, and callers must handle the JSONException this method declares.
     */
    @Throws(JSONException::class)
    fun createScreen(filter: CategoryFilter?): StatusListUseCase

    fun buildFilterState(): ActionsUseCase<ScheduleItemDetail>
    val filterCache: AuthStateUseCase

    fun createFilterModel(): ItemTransformer
    fun createFilterCollection(): EventTypeUseCase
    val typeFilters: ActionLayoutProvider
    val filterRepository: RecordSource
    /**
     * A mutable slot that implementations may read lazily when they build components.
     */
    var screen: SessionRepository?
    val actionProvider: () -> Set<ActionEntry>
        get() = DefaultActionSetProvider

    fun createFilterGroup(): SessionTypeSource
    fun createFilterLoader(): SessionFilterUseCase
    fun createReporter(): FilterConfig
    fun createDatabaseRepository(): MessageRepositoryApi
    fun createSettings(): ScheduleSemantics
    fun registerDefaultListeners()
    /**
     * Registers an extra repository provider that later-built filter collections will include.
     */
    fun addComponentProvider(provider: () -> EventRepository)
}
