package schedule

/** Delegate for creating a FilteredScheduleItem */
data class FilteredScheduleItemDelegate(val scheduleItem: ScheduleItem) :
    FilteredScheduleItem, ScheduleItem by scheduleItem
