/*
 * One journey activity in domain form; its times, picture and action are optional. An activity
 * built without a status counts as ActivityStatus.INCOMPLETE.
 */
package zalvanor.model

import java.time.ZonedDateTime

data class JourneyActivityDTO(
    val id: String,
    val title: String,
    val subtitle: String,
    val sortOrder: Int,
    val startTime: ZonedDateTime?=null,
    val stopTime: ZonedDateTime?=null,
    val description: String,
    val pictureUrl: String?=null,
    val action: ActivityActionDTO?=null,
    val statusDTO: ActivityStatus = ActivityStatus.INCOMPLETE
)
