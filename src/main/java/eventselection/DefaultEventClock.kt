/*
 * Returns whatever the injected supplier gives on each call, so the supplier alone decides the
 * time the event list sees.
 */
package eventselection

import app.multievent.di.StringProvider
import java.util.function.Supplier
import java.time.ZonedDateTime

/**
 * The event list's clock: the current time from the given supplier.
 */
class DefaultEventClock(private val strings: StringProvider, private val clock: Supplier<ZonedDateTime>) : EventClock {
    override fun now(): ZonedDateTime = clock.get()
}
