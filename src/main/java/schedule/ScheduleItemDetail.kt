/*
 * A schedule item that is also a time span and carries a title.
 */
package schedule

import timing.TimeSpan

interface ScheduleItemDetail : ScheduleItem, TimeSpan {
    val title2: String
}
