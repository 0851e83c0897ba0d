/*
 * Wraps another ScheduleTransformer. Empty-list items and section keys of the Today types become
 * Today view models, and every other item or key is forwarded unchanged to delegate.
 */
package app.today

import app.schedule.viewmodel.ScheduleTransformer
import schedule2.FilterConfig
import app.schedule.model.UntimedScheduleItem
import app.semantics.ScheduleSemantics
import schedule.PageKey
import schedule.ScheduleItem
import session.today.TodaySessionListEmpty as TodaySessionEmpty
import session.today.TodaySessionListGroup as TodaySessionGroup

/**
 * ScheduleTransformer that handles today-specific session types
 * (TodaySessionGroup, TodaySessionEmpty) and delegates everything else.
 */
class DelegatingScheduleItemFactory(
    private val delegate: ScheduleTransformer,
    scheduleSemantics: ScheduleSemantics,
    config: FilterConfig,
) : ScheduleTransformer(scheduleSemantics, config) {

    /**
     * Only TodaySessionEmpty is handled here; its title and startTime2 fill TodayListEmptyVM, and
     * sectionViewModel is not used for it.
     */
    override fun transformScheduleItem(scheduleItem: ScheduleItem, sectionViewModel: UntimedScheduleItem): app.schedule.model.ScheduleItem? {
        return when (scheduleItem) {
            is TodaySessionEmpty -> TodayListEmptyVM(
                title = scheduleItem.title,
                day = scheduleItem.startTime2,
            )
            else -> delegate.transformScheduleItem(scheduleItem, sectionViewModel)
        }
    }

    /**
     * The group's day becomes both the section's time and its id in TodayListSection.
     */
    override fun createSectionViewModel(sessionGroup: PageKey) = when (sessionGroup) {
        is TodaySessionGroup -> TodayListSection(
            title = sessionGroup.title,
            day = sessionGroup.day,
        )
        else -> delegate.createSectionViewModel(sessionGroup)
    }
}
