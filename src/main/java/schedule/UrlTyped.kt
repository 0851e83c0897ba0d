package schedule

/**
 * Tabs carry a urlType string; each ScheduleTab constant stores its own.
 */
interface UrlTyped {
    val urlType: String

    /** The Types of Tabs */
    enum class ScheduleTab(override val urlType: String) : UrlTyped {
        SCHEDULE(
            /** Regular Schedule Tab */
            "schedule",
        ),
        MY_AGENDA(
            /** Filtered Schedule Tab */
            "my_agenda",
        ),
    }
}
