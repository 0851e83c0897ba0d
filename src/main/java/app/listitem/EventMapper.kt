/*
 * Builds event list rows: an event becomes a view model with its dates, images and flags, and a
 * group key becomes a text header row.
 */
package app.listitem

import android.net.Uri
import app.event.EventDTO
import app.event2.EventViewModel
import app.eventselection.GroupKey

/**
 * Turns events and group keys into the rows of the event list (MultiEventComponent.createToolbarProvider()).
 */
open class EventMapper {
    open fun toListItem(event: EventDTO): ListItem {
        // The row's time zone is taken from this start date.
        val start = event.getStartDate()
        return EventViewModel(
            id = event.id,
            title = event.getTitle(),
            subtitle = event.getSubTitle(),
            startDate = start,
            endDate = event.getEndDate(),
            timeZone = start.zone,
            thumbImage = event.logo?.let(Uri::parse),
            backgroundImage = event.bannerImage?.let(Uri::parse),
            isActive = event.isActive,
            isLoginRequired = event.isLoginRequired,
        )
    }

    open fun toHeader(group: GroupKey): ListItem = TextItem(group.title)
}
