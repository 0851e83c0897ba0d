package app.personaltime

import java.util.Date

/**
 * One personal-time entry, as PersonalTimeParser turns it into a Meeting.
 */
data class PersonalTimeDto(
    val id: Long,
    val name: String?,
    val startTime: Date?,
    val endTime: Date?,
    val location: String?,
    val description: String?
)
