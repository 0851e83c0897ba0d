/*
 * Decides per activity whether it shows, and reads the clock on each call, so an activity can drop
 * out later once its stop time passes. A skipped activity, or an incomplete one whose stop time
 * was an hour ago, is hidden; an incomplete one with no stop time shows.
 */
package app.discover.state2

import app.attendee.ActivityStatus
import app.attendee.JourneyActivity
import java.time.ZonedDateTime

/**
 * An activity shows in the short journey lists while it is still to do: incomplete, and its stop
 * time, when it has one, not passed. The others are left to the "view all" list.
 */
fun isVisible(activity: JourneyActivity): Boolean =
    activity.status == ActivityStatus.INCOMPLETE && activity.stopTime?.isBefore(ZonedDateTime.now()) != true

/** The same rule as [isVisible], for `filter(ActivityVisibility::isVisible)`. */
object ActivityVisibility {
    /**
     * Calls the top-level function by its full name, because an unqualified isVisible here would
     * resolve to this method itself.
     */
    fun isVisible(activity: JourneyActivity): Boolean = app.discover.state2.isVisible(activity)
}
