package app.sponsorship

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import schedule.ScheduleItem

/**
 * Sponsor entry shown in the schedule, on the day of the item it follows; a null link means there
 * is nowhere to open.
 */
data class SponsorshipScheduleItem(
    override val id: ObjectIdentifier,
    val images: List<Image>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String,
    val day: ZonedDateTime
) : ScheduleItem {

    override val startTime2 get() = day

    /**
     * Width and height travel with the URL, so layout can size the image before it loads.
     */
    data class Image(val url: String, val width: Int, val height: Int)
}
