package attendee.journey

import app.attendee.ZalvaNorActivity

/**
 * Returns the subset of activities to display, capped by limit when it is not null.
 */
interface ActivityFilter {
    fun filter(
        limit: Int?,
        activities: List<ZalvaNorActivity>
    ): List<ZalvaNorActivity>
}
