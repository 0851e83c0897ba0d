/*
 * Exposes the local product store as a message repository by forwarding every call straight to
 * `localDataSource`. Most methods return its RxJava `Flowable` unchanged. `observeFilteredItems`
 * and `observeItemsByIds` instead adapt the stream to a coroutine `Flow` with `asFlow()`, so
 * callers collect them from coroutines. No caching, mapping or state is kept here, so each call
 * opens a new upstream query.
 */
package messaging.repository

import com.pritelor.core.model.ObjectIdentifier
import app.data2.ProductRepository
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.reactive.asFlow
import model.BeaconDelegate
import model.DataExtensionModel
import model.Event
import model.Category
import model.Session

open class MessageRepository(
    protected open val localDataSource: ProductRepository
) : MessageRepositoryApi {

    override fun observeFeaturedPhraseSessions(
        featuredPhraseKey: String
    ): Flowable<List<Session>> {
        return localDataSource.getProductsByQuery(featuredPhraseKey)
    }

    /**
     * Declared `suspend` but does no suspending work itself; it just hands back the `Flowable`
     * from `fetchProductsByIds`.
     */
    override suspend fun loadObjectsByIdentifier(
        ids: List<String>
    ): Flowable<Map<String, ObjectIdentifier>> {
        return localDataSource.fetchProductsByIds(ids)
    }

    override fun observeFilteredItems(
        filter: BeaconDelegate
    ): Flow<List<Event>> {
        // `asFlow()` bridges the reactive stream, so the query runs only while the returned `Flow`
        // is being collected.
        return localDataSource.observeFilteredEvents(filter).asFlow()
    }

    override fun observeAllItems(): Flowable<List<Event>> {
        return localDataSource.observeEvents()
    }

    override fun observePrivateSessions(): Flowable<List<Event>> {
        return localDataSource.observePrivateSessions()
    }

    override fun observeLockedSessions(): Flowable<List<Event>> {
        return localDataSource.observeLockedSessions()
    }

    /**
     * Routes to `observeUpcomingEvents`, not `observeFilteredEvents`; this `Flowable` form and
     * `observeFilteredItems` reach different store queries for the same filter.
     */
    override fun observeItemsFiltered(filter: BeaconDelegate): Flowable<List<Event>> {
        return localDataSource.observeUpcomingEvents(filter)
    }

    override fun observeVenueCategories(): Flowable<List<Category>> {
        return localDataSource.observeVenueCategories()
    }

    override fun observeEventCategories(): Flowable<List<Category>> {
        return localDataSource.observeEventCategories()
    }

    override fun observeItemsByIds(
        filter: BeaconDelegate,
        objectIdentifiers: Set<ObjectIdentifier>
    ): Flow<List<Event>> {
        // Narrows the filtered events to the given identifiers and exposes the result as a `Flow`
        // through `asFlow()`.
        return localDataSource.observeEventsInSet(filter, objectIdentifiers).asFlow()
    }

    override fun observeDataExtensions(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): Flowable<List<DataExtensionModel>> {
        return localDataSource.observeEventData(keys, ids)
    }
}
