/*
 * Interleaves sponsor cards into a stream of schedule lists. Each schedule list is paired with the
 * latest sponsorship data from the repository. When the configured interval is positive and assets
 * exist, a card is inserted after every interval-th unfiltered item, cycling through the assets;
 * otherwise the list passes unchanged. Each card takes the start time of the item it follows.
 */
package sponsorship6

import com.pritelor.core.model.ObjectIdentifier
import data.catalog.FilterUseCase
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import java.time.ZonedDateTime
import schedule.FilteredScheduleItem
import schedule.ScheduleItem
import app.sponsorship.SponsorshipScheduleItem
import sponsorship3.SponsorshipRepository
import sponsorship5.SponsorshipData

open class SponsoredScheduleTransformer(
    private val repository: SponsorshipRepository
): FilterUseCase
{
    // Emits only after both the schedule and the sponsorship stream have produced a value, then
    // again whenever either changes, so a sponsorship update re-lays out the current schedule.
    override fun apply(upstream: Observable<List<ScheduleItem>>) : ObservableSource<List<ScheduleItem>>
    {
        val combined = Observables.combineLatest(
            upstream,
            repository.observeSponsorship()
        )
        return combined.map(this::combineWithSponsors)
    }

    private fun combineWithSponsors(pair: Pair<List<ScheduleItem>, SponsorshipData>): List<ScheduleItem>
    {
        var (schedule, sponsorship) = pair
        if (sponsorship.configuration.displayInterval > 0 && sponsorship.assets.isNotEmpty())
        {
            val interval = sponsorship.configuration.displayInterval
            val assetCount = sponsorship.assets.count()
            val combinedItems = ArrayList<ScheduleItem>()
            // Zero-based count of unfiltered items; starting at -1 makes the first unfiltered item
            // number 0.
            var sessionNumber = -1
            // After every `interval` unfiltered items insert a sponsor card, cycling through the assets
            for (item in schedule)
            {
                combinedItems.add(item)
                val isFiltered = item is FilteredScheduleItem
                if (!isFiltered) sessionNumber += 1
                // Example with interval 3 and two assets: unfiltered items numbered 2, 5 and 8
                // each trigger a card, using assets 0, 1, 0 from (2/3)%2, (5/3)%2, (8/3)%2.
                // Filtered items are still copied but neither advance the count nor trigger a
                // card.
                if ((sessionNumber + 1) % interval == 0 && !isFiltered)
                {
                    val pos: Int = (sessionNumber / interval) % assetCount
                    combinedItems.add(createSponsorCard(sponsorship.assets[pos], sessionNumber, item.startTime2))
                }
            }
            schedule = combinedItems
        }
        return schedule
    }

    // The identifier pairs the sponsorship type with the triggering item's number, so cards within
    // one list get distinct ids.
    protected open fun createSponsorCard(item: SponsorshipData.Asset, index: Int, time: ZonedDateTime): SponsorshipScheduleItem
    {
        val id = ObjectIdentifier(sponsorship, index.toString())
        val images = item.images.map { SponsorshipScheduleItem.Image(it.url, it.width, it.height) }
        return SponsorshipScheduleItem(
            id,
            images,
            item.altText,
            item.altTextColor,
            item.link,
            item.color,
            time
        )
    }
}
