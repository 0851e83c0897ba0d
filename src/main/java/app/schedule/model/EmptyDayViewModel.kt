/*
 * A schedule item with a title and subtitle, implemented for days without sessions.
 */
package app.schedule.model

interface EmptyDayViewModel : ScheduleItem {
    val title: String
    val subtitle: String
}
