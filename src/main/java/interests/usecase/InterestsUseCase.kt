/*
 * Runs an interest toggle as a cold flow: nothing happens until it is collected, and each
 * collection repeats the local save, the optional update and the tracking call. The tracking event
 * is a private type built from the updated interest, so its name and properties match the status
 * that was saved.
 */
package interests.usecase

import app.analytics.EventTracker
import app.analytics.TrackingEvent
import app.fenrinia.FavoriteSyncChecker
import app.interests2.Interest
import app.interests2.InterestStatus
import app.interests2.InterestsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Toggles an interest: saves the new status locally, waits for the favourites sync when it is
 * enabled, tracks the change and emits the updated interest. A failed save emits nothing.
 */
internal class InterestsUseCase(
    private val sync: FavoriteSyncChecker,
    private val interests: InterestsRepository,
    private val analytics: EventTracker
) {

    operator fun invoke(interest: Interest): Flow<Interest> = flow {
        // Only Interested flips to NotInterested; every other status, NotInterested included,
        // becomes Interested.
        val status = if (interest.status == InterestStatus.Interested) InterestStatus.NotInterested else InterestStatus.Interested
        val updated = interest.copy(status = status)
        if (interests.setInterest(updated)) {
            if (sync.isSyncEnabled()) {
                interests.updateInterest(updated)
            }
            // Tracking comes after both writes, so an exception from setInterest or updateInterest
            // ends the flow before any event is sent or any interest is emitted.
            analytics.trackEvent(InterestChanged(updated))
            emit(updated)
        }
    }

    private class InterestChanged(interest: Interest) : TrackingEvent {
        override val name: String =
            if (interest.status == InterestStatus.Interested) "interest_added" else "interest_removed"
        override val properties: Map<String, Any?> =
            mapOf("object_id" to interest.objectIdentifier.id, "object_type" to interest.objectIdentifier.objectType.type)
    }
}
