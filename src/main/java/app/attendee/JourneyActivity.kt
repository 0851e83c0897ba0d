package app.attendee

import java.time.ZonedDateTime

/**
 * Start and stop times are nullable, so an activity can be shown without a schedule.
 */
data class JourneyActivity(
    val id : String,
    val title : String,
    val subtitle : String,
    val sortOrder : Int,
    val startTime : ZonedDateTime?,
    val stopTime : ZonedDateTime?,
    val description : String,
    val pictureUrl : String,
    val actionTitle : String,
    val actionLink : String,
    val status: ActivityStatus,
    val isExpired : Boolean
)
