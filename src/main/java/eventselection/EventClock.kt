/*
 * One method supplies the current zoned time, so implementations can fix or shift it.
 */
package eventselection

import java.time.ZonedDateTime

/**
 * The time the event list works with (MultiEventComponent.getClock()).
 */
interface EventClock {
    fun now(): ZonedDateTime
}
