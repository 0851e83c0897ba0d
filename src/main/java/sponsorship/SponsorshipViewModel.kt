/*
 * One sponsorship entry shown as a schedule item, with its images, fallback text, colours and
 * link, and helpers that pick image URLs by width.
 */
package sponsorship

import app.schedule.model.ScheduleItem
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class SponsorshipViewModel(
    override val id: ObjectIdentifier,
    private val day: ZonedDateTime?,
    val images: List<ImageViewModel>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String
) :
    ScheduleItem {
    /**
     * Exposes the private day, which may be null.
     */
    override val time: ZonedDateTime?
        get() = day

    fun getImageUrls(minWidth: Int): List<String> {
        return images.filter { it.width >= minWidth }
            .map { it.url }
    }

    // Narrowest image at least minDesiredWidth wide, otherwise the widest image available.
    fun getClosestImageUrl(minDesiredWidth: Int): String? {
        // With widths 320, 640 and 1280, a minimum of 500 gives the 640 URL, 2000 gives the 1280
        // URL, and no images gives null.
        return images.filter { it.width >= minDesiredWidth }
            .minByOrNull { it.width }
            ?.url ?: images.maxByOrNull { it.width }?.url
    }

    data class ImageViewModel(val url: String, val width: Int, val height: Int)
}
