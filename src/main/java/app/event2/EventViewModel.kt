package app.event2

import android.net.Uri
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Display data for one event; title, subtitle and both images may be null.
 */
data class EventViewModel(
    val id: String,
    val title: String?,
    val subtitle: String?,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val timeZone: ZoneId,
    val thumbImage: Uri?,
    val backgroundImage: Uri?,
    val isActive: Boolean,
    val isLoginRequired: Boolean
) : EventItem
