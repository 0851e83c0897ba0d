package attendee.journey

import app.attendee.ZalvaNorActivity

class ActivityLimiter : ActivityFilter {
    /**
     * A null limit keeps every activity; take(n) with a negative n throws.
     */
    override fun filter(limit: Int?, activities: List<ZalvaNorActivity>): List<ZalvaNorActivity> =
        limit?.let { activities.take(it) } ?: activities
}
