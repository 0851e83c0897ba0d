/*
 * Sends an analytics event for each sponsored schedule item that newly comes into view.
 * trackVisibleItems keeps two lists across calls: the positions shown now and the positions shown
 * on the call before. trackNewlyViewed then looks up each current position in the adapter and
 * tracks it only if it was absent last time and is a SponsorshipViewModel. Example: with [3,4,5]
 * before and [4,5,6,7] now, only positions 6 and 7 are looked up and may send events.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import app.agenda.ui.ScheduleAdapter
import app.extensions.getAppComponent
import app.analytics.TrackingEvent
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore
import sponsorship.SponsorshipViewModel

class ScheduleAnalyticsTracker(
    private val analyticsComponent: ScreenView = getAppComponent(ProductCore.getInstance(), ScreenView::class)
) {
    private val viewedPositions = arrayListOf<Int>()
    private val previouslyViewedPositions = arrayListOf<Int>()

    private fun trackItem(item: SponsorshipViewModel) {
        // A missing link is sent as an empty contentId, and the alt text goes in as the event
        // details.
        analyticsComponent.eventTracker.trackEvent(
            ScheduleEvent(
                contentType = "schedule",
                contentId = item.link ?: "",
                eventDetails = item.altText
            )
        )
    }

    fun trackVisibleItems(visiblePositions: ArrayList<Int>, scheduleListAdapter: ScheduleAdapter) {
        // While no positions are stored, the previous list is left untouched and the new positions
        // are only stored; with an empty previous list every visible position counts as new.
        if (viewedPositions.isEmpty()) {
            viewedPositions.addAll(visiblePositions)
        } else {
            previouslyViewedPositions.takeIf {
                it.isNotEmpty()
            }?.clear()

            // The current positions become the previous ones before being replaced, so the
            // comparison below runs against the last call.
            previouslyViewedPositions.addAll(viewedPositions)
            viewedPositions.clear()
            viewedPositions.addAll(visiblePositions)
        }

        trackNewlyViewed(scheduleListAdapter, viewedPositions, previouslyViewedPositions)
    }

    fun trackNewlyViewed(
        scheduleListAdapter: ScheduleAdapter,
        currentViewedPositions: ArrayList<Int>,
        previouslyViewedPositions: ArrayList<Int>
    ) {
        currentViewedPositions.forEach { position ->
            when (previouslyViewedPositions.isEmpty()) {
                // An empty previous list means there is nothing to compare with, so every position
                // is looked up.
                true -> scheduleListAdapter.getItem(position)
                false -> {
                    if (!previouslyViewedPositions.contains(position)) {
                        scheduleListAdapter.getItem(position)
                    } else {
                        null
                    }
                }
            }?.also {
                // Items of other types are looked up but never tracked.
                if (it is SponsorshipViewModel) {
                    trackItem(it)
                }
            }
        }
    }
}

/**
 * A sponsored schedule item that came into view.
 */
private class ScheduleEvent(contentType: String, contentId: String, eventDetails: String?) : TrackingEvent {
    /**
     * Every sponsored view uses this single event name; items differ only in the properties.
     */
    override val name = "schedule_content_view"
    override val properties: Map<String, Any?> = mapOf(
        "content_type" to contentType,
        "content_id" to contentId,
        "event_details" to eventDetails
    )
}
