/*
 * Defines the My Agenda schedule page. SchedulePageSource receives the filter, augmenter, grouper
 * and the MY_AGENDA page type, and this class turns the grouped items into a PageModel.
 */
package app.schedule3

import schedule2.FilterConfig
import data.catalog.FilterNameSource
import data.catalog.FilterUseCase
import data.catalog.GroupedFilterUseCase
import schedule.PageKey
import schedule.UrlTyped as PageType
import schedule.ScheduleContent
import schedule.ScheduleItem
import app.schedule4.PageModel

open class MyAgendaScheduleUseCase(
    title: String,
    filter: FilterNameSource,
    augmenter: FilterUseCase,
    grouper: GroupedFilterUseCase,
    private val authUseCase: AuthStateUseCase,
    private val config: FilterConfig
) : SchedulePageSource(title, filter, augmenter, grouper, PageType.ScheduleTab.MY_AGENDA) {

    override fun map(scheduleMap: Map<PageKey, List<ScheduleItem>>): ScheduleContent {
        // getAuthState is always called, but authState is set only when config.isAgendaForceLogin
        // is true and is null otherwise.
        return PageModel(
            name = title,
            items = scheduleMap,
            pageType = summary,
            filterId = filterTitle(),
            authState = authUseCase.getAuthState().takeIf { config.isAgendaForceLogin }
        )
    }
}
