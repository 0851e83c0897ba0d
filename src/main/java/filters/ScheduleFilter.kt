/*
 * Narrows a stream of schedule items to entries that are ScheduleItem but not BreakItem, and
 * offers three filter definitions over it: a time range, a venue category and a session category.
 * One lazily built, shared observable feeds both observeSelectedItems and the time-range filter.
 * Because of that sharing, one upstream subscription serves both while anything is subscribed.
 * combinePredicates adds a ScheduleItem type check on top of whatever the base class builds from
 * the current values.
 */
package filters

import app.filter.BaseFilter
import app.filter.FilterDefinition
import app.lazy.weakLazy
import app.schedule3.CategoryUseCase
import app.schedule3.EventCategoryUseCase
import app.schedule4.BreakItem
import app.schedule4.Entity2 as ScheduleItem
import app.semantics.ScheduleSemantics
import data.catalog.SessionTypeSource
import schedule2.FilterConfig
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast
import schedule.ScheduleItemDetail
import timing.CountItem

open class ScheduleFilter(
        filterId: String,
        protected open val allTemporalItemsUseCase: SessionTypeSource,
        protected open val allSessionCategoriesUseCase: EventCategoryUseCase,
        protected open val allVenueCategoriesUseCase: CategoryUseCase,
        protected open val semantics: ScheduleSemantics,
        config: FilterConfig,
) : BaseFilter(filterId, config = config) {

    /**
     * Observable for [ScheduleItem]'s (without [BreakItem]'s)
     */
    private val allItems: Observable<List<ScheduleItemDetail>> by weakLazy {
        // replay(1).refCount() keeps a single upstream subscription while any subscriber is
        // attached and hands the latest list to late subscribers. Once all subscribers dispose,
        // the next one subscribes upstream again.
        allTemporalItemsUseCase
                .fetchTypes()
                .map { items ->
                    items.filter {
                        // Both checks are needed. An item that is a ScheduleItem and also a
                        // BreakItem is dropped, so [session, break] keeps only the session.
                        it is ScheduleItem && it !is BreakItem
                    }
                }
                .replay(1)
                .refCount()
    }

    override fun combinePredicates(currentValues: List<*>): (CountItem) -> Boolean {
        val basePredicate = super.combinePredicates(currentValues)
        // An item passes only when the base predicate accepts it and it is a ScheduleItem. The
        // base check runs first and short-circuits the type check.
        return { filterable: CountItem ->
            basePredicate(filterable) && filterable is ScheduleItem
        }
    }

    /**
     * Exposes the same shared, break-free list as the selection source, cast to the CountItem list
     * type the base class expects.
     */
    override fun observeSelectedItems(): Observable<List<CountItem>> =
            allItems.cast()

    override fun createFilters(): List<FilterDefinition<*, *>> {
        // The time-range filter reads the shared allItems stream in config.timeZone. Each category
        // filter reads its category tree from its use case when it is constructed here.
        val filters: MutableList<FilterDefinition<*, *>> = mutableListOf(
                SessionTemporalFilter(
                        semantics = semantics,
                        temporalFilterableSource = allItems,
                        filterZoneId = config.timeZone),
                VenueCategoryFilter(
                        semantics = semantics,
                        allVenueCategoriesUseCase = allVenueCategoriesUseCase),
                SessionCategoryFilter(
                        semantics = semantics,
                        allSessionCategoriesUseCase = allSessionCategoriesUseCase)
        )
        return filters
    }
}
