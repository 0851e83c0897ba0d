package messaging.repository

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Flowable
import kotlinx.coroutines.flow.Flow
import model.BeaconDelegate
import model.DataExtensionModel
import model.Event as Message
import model.Category as MessageSummary
import model.Session

interface MessageRepositoryApi {

    fun observeFeaturedPhrases(featuredPhraseKey: String): Flowable<List<Session>>

    suspend fun loadObjectsByIdentifier(ids: List<String>): Flowable<Map<String, ObjectIdentifier>>

    fun observeFilteredItems(filter: BeaconDelegate): Flow<List<Message>>

    fun observeAllItems(): Flowable<List<Message>>

    fun observeUnreadItems(): Flowable<List<Message>>

    fun observeReadItems(): Flowable<List<Message>>

    fun observeItemsFiltered(filter: BeaconDelegate): Flowable<List<Message>>

    fun getDeliveredSummaries(): Flowable<List<MessageSummary>>

    fun getSummariesSorted(): Flowable<List<MessageSummary>>

    fun observeItemsByIds(
        filter: BeaconDelegate,
        objectIdentifiers: Set<ObjectIdentifier>
    ): Flow<List<Message>>

    fun observeCategoriesByKey(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): Flowable<List<DataExtensionModel>>
}
