/*
 * Builds ShareData for an event whose identifier id must parse as a Long. buildShareData loads the
 * event and its venue, converts the start and end dates into the configured zone, and formats a
 * localized time range with formatTimeRange. It takes the thumbnail from loadBitmap, which falls
 * back to the app icon. The link is the event's website_link, or a fallback URL from
 * ShareUrlHelper. Format strings, sizes and formatters are open properties read from resources and
 * the device locale, so subclasses can override them.
 */
package app.share

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import app.config2.AppConfig
import app.share3.ShareUrlHelper
import app.util.ImageUtil
import app.util.Logger
import app.util.MediaCache
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ObjectIdentifier
import app.content.DataObject
import app.content.Event
import app.content.Venue
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import app.resources.R

open class ShareDataFactory(
	private val appInfoProvider : AppInfoProvider,
	private val context : Context, // For loading values from resource
	private val config : ShareUrlHelper,
) {
    protected open val fullTimeFormat = context.getString(R.string.share_time_full)
    protected open val partialTimeFormat = context.getString(R.string.share_time_partial)
    protected open val timeDisplayFormat = context.getString(R.string.share_time_display)
    protected open val imageSize = context.resources.getDimensionPixelSize(R.dimen.share_image_size)
    /**
     * Reuses the device's 12- or 24-hour time pattern. The cast throws ClassCastException if
     * getTimeFormat does not return a SimpleDateFormat.
     */
    protected open val timeFormatter : DateTimeFormatter = DateTimeFormatter.ofPattern((android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern())
    protected open val dateFormatter : DateTimeFormatter = DateTimeFormatter.ofPattern(
		android.text.format.DateFormat.getBestDateTimePattern(
			Locale.getDefault(),
			"EEEE, MMMM d",
		)
	)
    protected open val timeZoneFormatter : DateTimeFormatter = DateTimeFormatter.ofPattern("zzz")
    protected open val meridiemFormatter :DateTimeFormatter = DateTimeFormatter.ofPattern("a")
    /**
     * Falls back to UTC when no default timezone is configured or the configured id is not a valid
     * zone id.
     */
    protected open val zoneId : ZoneId = try {
        ZoneId.of(AppConfig.getDefaultTimezone() ?: "UTC")
    } catch (e : DateTimeException) {
        ZoneId.of("UTC")
    }

    /**
     * Uses the current app info's event id as the event label and the app_name string as the app
     * label.
     */
    open suspend fun createShareData(identifier : ObjectIdentifier) : ShareData? {
        return buildShareData(identifier, appInfoProvider.buildAppInfo().event?.id, context.getString(R.string.app_name))
    }

    /**
     * Decoding errors are logged and swallowed, leaving bitmap null. Errors from fetchFile itself
     * are not caught here and propagate to the caller.
     */
    protected open suspend fun loadBitmap(dataObject : DataObject) : Bitmap {
        var bitmap : Bitmap? = null
        dataObject.link?.let { link ->
            val file = MediaCache.getInstance().fetchFile(link)
            runCatching {
                bitmap = ImageUtil.decodeFile(file, ImageUtil.ImageSize(imageSize, imageSize))
            }.onFailure { t ->
                Logger.debug("ShareDataFactory", t.toString())
            }
        }
        // Reached when there is no link or decoding failed; the icon drawable is converted at its
        // intrinsic size.
        if (null == bitmap) {
            bitmap = context.resources.getDrawable(R.drawable.app_icon, null).toBitmap()
        }

        return bitmap!!
    }

    protected open suspend fun buildShareData(identifier: ObjectIdentifier, eventId: String?, appName: String?): ShareData? {
        // Returns null when the id is not numeric or the event has no name; for example, id "abc"
        // gives null without creating an Event.
        identifier.id.toLongOrNull()?.let { id ->
            val event = Event(id)
            event.name()?.let { name ->
                val stripTime = { dateTime : Date? -> dateTime?.toInstant()?.let { ZonedDateTime.ofInstant(it, zoneId) } }
                val startDateTime: ZonedDateTime? = stripTime(event.startDate)
                val endDateTime: ZonedDateTime? = stripTime(event.endDate)
                val timeDisplay = event.getColumn("time_display")
                val timeRange = formatTimeRange(startDateTime, endDateTime, timeDisplay)
                val websiteLink = event.getColumn("website_link")

                return ShareData(
                    thumbnail = loadBitmap(event),
                    title = name,
                    eventName = ShareData.Label(text = eventId),
                    appName = ShareData.Label(text = appName),
                    subtitles = listOf(
                        ShareData.Label(text = timeRange),
						ShareData.Label(text = Venue(event.venueId).name()),
                    ),
					link = websiteLink ?: config.buildFallbackUrl(
						appInfoProvider.buildAppInfo().eventCode ?: "",
						context.getString(R.string.app_url_scheme),
						identifier.id,
					),
                )
            }
        }

        return null
    }

    /**
     * Returns one of three results. With a time_display value, it is placed after the date.
     * Otherwise a start-end or start-only range with a zone label is computed. With no start date,
     * the result is null.
     */
    protected open fun formatTimeRange(startDateTime: ZonedDateTime?, endDateTime: ZonedDateTime?, timeDisplay: String?): String? {
        return when {
            // A time_display value is ignored when there is no start date, because the else branch
            // then returns null.
            timeDisplay != null && startDateTime != null -> {
                // Like the next branch, this one needs a start date for the date part.
                val datePart = dateFormatter.format(startDateTime)
                String.format(timeDisplayFormat, datePart, timeDisplay)
            }

            startDateTime != null -> {
                val datePart = dateFormatter.format(startDateTime)
                val startTimePart = timeFormatter.format(startDateTime)
                val timeZoneRaw = timeZoneFormatter.format(startDateTime)
                // The zzz pattern gives a short zone name. When it contains a colon followed by
                // 00, every 0 is removed from the part before the colon; for example, GMT+05:00
                // becomes GMT+5.
                val timeZoneParts = timeZoneRaw.split(":")
                val timeZonePart : String
                timeZonePart = if (timeZoneParts.getOrNull(1) == "00") {
                    timeZoneParts[0].replace("0", "")
                } else {
                    timeZoneRaw
                }
                if (endDateTime != null) {
                    val endTimePart = timeFormatter.format(endDateTime)
                    val startMeridiemPart = meridiemFormatter.format(startDateTime)
                    // When start and end share the same AM/PM marker, it is dropped from the
                    // start; for example, 9:00 AM to 11:00 AM gives start 9:00. In 11:00 AM to
                    // 1:00 PM, the start keeps AM.
                    val startTime = if (startMeridiemPart == meridiemFormatter.format(endDateTime)) {
                        startTimePart.replace(startMeridiemPart, "").trim()
                    } else {
                        startTimePart
                    }
                    // The arguments are date, start, end and zone; the resource string decides
                    // their order in the output.
                    String.format(fullTimeFormat, datePart, startTime, endTimePart, timeZonePart)
                } else {
                    // Without an end date, only the date, start time and zone are shown.
                    String.format(partialTimeFormat, datePart, startTimePart, timeZonePart)
                }
            }
            else -> null
        }
    }
}
