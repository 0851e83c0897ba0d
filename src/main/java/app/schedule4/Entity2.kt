/*
 * Combines schedule detail, action, extra-data, category and count contracts; displayName and
 * title2 default to title, and timeDisplay defaults to null.
 */
package app.schedule4

import app.actionable.Actionable
import app.filter.CategorizedItem
import app.filter.CountedItem
import schedule.ScheduleItemDetail

interface Entity2 : ScheduleItemDetail, Actionable, ItemWithExtraData, CategorizedItem,
    CountedItem {
    val displayName: String
        get() = title
    val timeDisplay: String?
        get() = null
    val title: String
    override val title2: String
        get() = title
}
