/*
 * Converts a SponsorshipScheduleItem into the SponsorshipViewModel that a schedule section
 * displays. Most fields are copied straight from the item, and the day comes from the enclosing
 * section's time.
 */
package app.sponsorship2

import app.action.Action
import app.action.ActionType
import app.schedule.model.UntimedScheduleItem
import app.schedule.viewmodel.SectionItemMapping
import app.sponsorship.SponsorshipScheduleItem
import sponsorship.SponsorshipViewModel

class SponsorshipMapper : SectionItemMapping<SponsorshipScheduleItem, SponsorshipViewModel> {
    override fun getItemClass() = SponsorshipScheduleItem::class

    override fun mapItem(
        item: SponsorshipScheduleItem,
        sectionViewModel: UntimedScheduleItem,
        map: Map<ActionType, Action>?,
    ): SponsorshipViewModel {
        // Images keep their list order, and each becomes an ImageViewModel with the same url,
        // width and height. The view holder only ever shows the first one.
        return SponsorshipViewModel(
            id = item.id,
            day = sectionViewModel.time,
            images = item.images.map { image ->
                SponsorshipViewModel.ImageViewModel(
                    url = image.url,
                    width = image.width,
                    height = image.height,
                )
            },
            altText = item.altText,
            altTextColor = item.altTextColor,
            link = item.link,
            color = item.color,
        )
    }
}
