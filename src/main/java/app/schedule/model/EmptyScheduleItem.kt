package app.schedule.model

// Untimed schedule item without content
object EmptyScheduleItem : UntimedScheduleItem {
    override val id: Any? = EmptyScheduleItem // The object itself serves as its id
}
