/*
 * Schedule entry whose time is null unless an implementation overrides it.
 */
package app.schedule.model

import java.time.ZonedDateTime

interface UntimedScheduleItem : ScheduleItem {
    override val time: ZonedDateTime?
        get() = null
}
