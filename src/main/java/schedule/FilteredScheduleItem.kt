package schedule

/** Schedule items that support filtering */
interface FilteredScheduleItem : ScheduleItem
