/*
 * Trims an activity list to at most an optional number of leading entries.
 */
package attendee.journey

import app.attendee.JourneyActivity

class ActivityLimiter : ActivityFilter {
    /**
     * A null limit returns the same list; a negative limit makes take throw.
     */
    override fun filter(limit: Int?, activities: List<JourneyActivity>): List<JourneyActivity> =
        limit?.let { activities.take(it) } ?: activities
}
