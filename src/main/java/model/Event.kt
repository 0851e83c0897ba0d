package model

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

/**
 * A session of the event database as the schedule lists show it (app.data.schema.EventColumns):
 * serial, name, times (UTC), venue name, picture, subtitle, its session and venue categories and
 * the text shown in place of the time.
 */
data class Event(
    val id: String,
    val title: String?,
    val startTime: ZonedDateTime,
    val endTime: ZonedDateTime,
    val venue: String?,
    val pictureUrl: String?,
    val subtitle: String?,
    val categoryIds: List<ObjectIdentifier>,
    val timeDisplay: String?,
    val detailUrl: String? = null
)
