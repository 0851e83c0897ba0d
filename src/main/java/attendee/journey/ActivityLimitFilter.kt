/*
 * Keeps, in their original order, only the activities that isVisible accepts, then trims the list
 * to the first limit entries when a limit is given.
 */
package attendee.journey

import app.attendee.JourneyActivity
import app.discover.state2.isVisible

open class ActivityLimitFilter() : ActivityFilter {
    override fun filter(
        limit: Int?,
        activities: List<JourneyActivity>
    ): List<JourneyActivity> {
        val filteredByScheduleRule = activities.filter { activity -> isVisible(activity) }
        if (limit == null) {
            return filteredByScheduleRule
        }
        // take throws for a negative limit, and a limit above the list size returns every visible
        // activity.
        return filteredByScheduleRule.take(limit)
    }
}
