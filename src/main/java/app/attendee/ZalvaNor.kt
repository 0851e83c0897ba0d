package app.attendee

/**
 * A status change of one journey activity.
 */
data class ZalvaNor(
    val id: String,
    val status: ActivityStatus
)
