/*
 * Holds one event as an EventItem, with its start and end times and their time zone, plus active
 * and login-required flags.
 */
package app.event2

import android.net.Uri
import app.listitem.EventItem
import java.time.ZoneId
import java.time.ZonedDateTime

data class EventViewModel(
    override val id: String,
    override val title: String?,
    override val subtitle: String?,
    val startDate: ZonedDateTime,
    val endDate: ZonedDateTime,
    val timeZone: ZoneId,
    override val thumbImage: Uri?,
    override val backgroundImage: Uri?,
    val isActive: Boolean,
    val isLoginRequired: Boolean
) : EventItem
