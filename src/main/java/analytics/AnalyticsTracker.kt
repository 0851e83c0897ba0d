/*
 * One instance per process, reached only through getInstance because the constructor is private;
 * flush returns without doing anything.
 */
package analytics

/**
 * The process's analytics tracker, flushed by the event switch (app.routing.EventRouting) before the
 * new event's analytics start. The analytics services (app.tracking.ToolbarState: Segment, Firebase,
 * Airship) hand each event on as it is tracked, so nothing is held here to flush.
 */
class AnalyticsTracker private constructor() {

    fun flush() {
    }

    companion object {
        private val instance = AnalyticsTracker()

        @JvmStatic
        fun getInstance(): AnalyticsTracker = instance
    }
}
