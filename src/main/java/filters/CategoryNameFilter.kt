/*
 * Builds a schedule filter that, when it gets a non-empty list of category names, presets the
 * session-category filter with them during construction. The superclass initializers run before
 * this init block, so filterRepo and setValues from the base classes are available when it runs.
 */
package filters

import app.schedule3.CategoryUseCase
import app.schedule3.EventCategoryUseCase
import app.semantics.ScheduleSemantics
import data.catalog.SessionTypeSource
import filter2.FilterValue
import schedule2.FilterConfig

open class CategoryNameFilter(
    filterId: String,
    allTemporalItemsUseCase: SessionTypeSource,
    allSessionCategoriesUseCase: EventCategoryUseCase,
    allVenueCategoriesUseCase: CategoryUseCase,
    semantics: ScheduleSemantics,
    config: FilterConfig,
    private val categoryNames:List<String>?,
) : ScheduleFilter(
    filterId,
    allTemporalItemsUseCase,
    allSessionCategoriesUseCase,
    allVenueCategoriesUseCase,
    semantics,
    config
) {

    init {
       addCategoryFilter(categoryNames)
    }

    private fun addCategoryFilter(additional:List<String>?) {
        // A null or empty list returns at once, so filterRepo is never touched and the filter
        // starts with no preset values.
        if(additional.isNullOrEmpty()) {
            return
        }

        // All names go into a single FilterValue keyed by SessionCategoryFilter.id, so they target
        // the filter whose getId returns that constant.
        val newFilterValues = listOf(FilterValue(SessionCategoryFilter.id,additional))
        // setValues is wrapped between reset() and clear() on filterRepo; keep the three calls together
        // and in this order.
        filterRepo.reset()
        setValues(newFilterValues)
        filterRepo.clear()

    }

}
