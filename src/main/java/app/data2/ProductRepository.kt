package app.data2

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Flowable
import model.BeaconDelegate
import model.Category
import model.DataExtensionModel
import model.Event
import model.Session

/**
 * Read access to the event database's sessions, categories and data extensions, each result as a
 * Flowable that emits again whenever the database changes.
 */
interface ProductRepository {
    fun getProductsByQuery(featuredPhraseKey: String): Flowable<List<Session>>

    /**
     * Suspends, unlike the other calls; results are keyed by the given session ids.
     */
    suspend fun fetchProductsByIds(
        ids: List<String>
    ): Flowable<Map<String, ObjectIdentifier>>

    fun observeFilteredEvents(filter: BeaconDelegate): Flowable<List<Event>>

    fun observeEvents(): Flowable<List<Event>>

    fun observePrivateSessions(): Flowable<List<Event>>

    fun observeLockedSessions(): Flowable<List<Event>>

    fun observeUpcomingEvents(filter: BeaconDelegate): Flowable<List<Event>>

    fun observeEventData(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): Flowable<List<DataExtensionModel>>

    fun observeEventCategories(): Flowable<List<Category>>

    fun observeVenueCategories(): Flowable<List<Category>>

    /**
     * Returns sessions for the filter restricted to the given identifiers.
     */
    fun observeEventsInSet(
        filter: BeaconDelegate,
        setIds: Set<ObjectIdentifier>?
    ): Flowable<List<Event>>
}
