package app.eventselection

import io.reactivex.Single

/**
 * Each status is delivered as a Single, so observers get one value per call.
 */
interface EventStatusProvider {
    fun observeStatus(): Single<EventStatus>

    fun observeEventStatus(eventId: String): Single<EventStatus>

    fun clearStatus()

    fun isUpgradeRequired(): Boolean

    /** Whether choosing among events is on (the multi-event controller flag). */
    fun isEnabled(): Boolean

    /** The names the Java screens call: observeEventStatus and observeStatus. */
    fun loadEvent(eventCode: String): Single<EventStatus> = observeEventStatus(eventCode)

    fun loadDefaultEvent(): Single<EventStatus> = observeStatus()
}
