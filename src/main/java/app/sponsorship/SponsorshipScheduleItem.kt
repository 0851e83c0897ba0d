package app.sponsorship

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import schedule.ScheduleEntry

/**
 * Sponsor entry shown in the schedule; a null link means there is nowhere to open, and a null day
 * leaves it unpinned.
 */
data class SponsorshipScheduleItem(
    override val id: ObjectIdentifier,
    val images: List<Image>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String,
    override val day: ZonedDateTime?
) : ScheduleEntry {

    /**
     * Width and height travel with the URL, so layout can size the image before it loads.
     */
    data class Image(val url: String, val width: Int, val height: Int)
}
