package app.attendee

/**
 * A status change of one journey activity.
 */
data class Journey(
    val id: String,
    val status: ActivityStatus
)
