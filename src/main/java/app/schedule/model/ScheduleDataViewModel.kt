/*
 * Bundles the list of schedule days with the list of schedule pages.
 */
package app.schedule.model

data class ScheduleDataViewModel(
    val days: List<EventDayViewModel>,
    val pages: List<SchedulePageViewModel>
)
