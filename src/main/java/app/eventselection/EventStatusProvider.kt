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
}
