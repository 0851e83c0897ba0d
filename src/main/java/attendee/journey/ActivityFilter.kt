/*
 * Contract for narrowing journey activities, optionally capping the result at a limit.
 */
package attendee.journey

import app.attendee.JourneyActivity

interface ActivityFilter {
    fun filter(
        limit: Int?,
        activities: List<JourneyActivity>
    ): List<JourneyActivity>
}
