/*
 * Declares the read operations for sessions, events, categories and data extensions, each
 * returning a live stream rather than a snapshot. Most results are RxJava `Flowable`s. The two
 * filter-based event queries return coroutine `Flow`s, so implementations must keep each method's
 * stream type.
 */
package messaging.repository

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import model.BeaconDelegate
import model.DataExtensionModel
import model.Event
import model.Category
import model.Session

interface MessageRepositoryApi {

    fun observeFeaturedPhraseSessions(featuredPhraseKey: String): Flowable<List<Session>>

    /**
     * A suspending call that still yields a `Flowable`, so callers both suspend and then
     * subscribe.
     */
    suspend fun loadObjectsByIdentifier(ids: List<String>): Flowable<Map<String, ObjectIdentifier>>

    fun observeFilteredItems(filter: BeaconDelegate): Flow<List<Event>>

    fun observeAllItems(): Flowable<List<Event>>

    fun observePrivateSessions(): Flowable<List<Event>>

    fun observeLockedSessions(): Flowable<List<Event>>

    fun observeItemsFiltered(filter: BeaconDelegate): Flowable<List<Event>>

    fun observeVenueCategories(): Flowable<List<Category>>

    fun observeEventCategories(): Flowable<List<Category>>

    fun observeItemsByIds(
        filter: BeaconDelegate,
        objectIdentifiers: Set<ObjectIdentifier>
    ): Flow<List<Event>>

    fun observeDataExtensions(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): Flowable<List<DataExtensionModel>>
}
