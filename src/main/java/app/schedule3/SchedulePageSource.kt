/*
 * Builds one schedule page for each emitted item list. The list passes through the filter, then
 * the augmenter, then the grouper, and the grouped map is wrapped in a PageModel with the title,
 * the page type and the filter's name. Subclasses can override map or filterTitle to change the
 * page that is built.
 */
package app.schedule3

import app.schedule4.PageModel
import data.catalog.FilterNameSource
import data.catalog.FilterUseCase
import data.catalog.GroupedFilterUseCase
import data.catalog.StatusUseCase
import io.reactivex.Observable
import schedule.PageKey
import schedule.ScheduleContent
import schedule.ScheduleItem
import schedule.UrlTyped

open class SchedulePageSource(
    open val title: String,
    open val filter: FilterNameSource,
    open val augmenter: FilterUseCase,
    open val grouper: GroupedFilterUseCase,
    private val pageType: UrlTyped = UrlTyped.ScheduleTab.SCHEDULE
) :
    StatusUseCase {

    override fun apply(upstream: Observable<List<ScheduleItem>>): Observable<ScheduleContent> {
        return upstream
            .compose(filter)
            .compose(augmenter)
            .compose(grouper)
            .map(this::map)
    }

    /**
     * Defaults to the schedule tab when no page type is given.
     */
    override val summary: UrlTyped
        get() = pageType

    open fun filterTitle() = filter.name

    /**
     * filterTitle is read on every emission, so the page shows filter.name as it is at that
     * moment.
     */
    protected open fun map(scheduleMap: Map<PageKey, List<ScheduleItem>>): ScheduleContent {
        return PageModel(
            title,
            scheduleMap,
            summary,
            filterTitle()
        )
    }
}
