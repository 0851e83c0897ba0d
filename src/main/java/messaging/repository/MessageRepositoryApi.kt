package messaging.repository

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Flowable as h_2
import kotlinx.coroutines.flow.Flow
import model.BeaconDelegate
import model.DataExtensionModel
import model.Event as Message
import model.Category as MessageSummary
import model.Session

interface MessageRepositoryApi {

    fun observeFeaturedPhrases(featuredPhraseKey: String): h_2<List<Session>>

    suspend fun loadObjectsByIdentifier(ids: List<String>): h_2<Map<String, ObjectIdentifier>>

    fun observeFilteredItems(filter: BeaconDelegate): Flow<List<Message>>

    fun observeAllItems(): h_2<List<Message>>

    fun observeUnreadItems(): h_2<List<Message>>

    fun observeReadItems(): h_2<List<Message>>

    fun observeItemsFiltered(filter: BeaconDelegate): h_2<List<Message>>

    fun getDeliveredSummaries(): h_2<List<MessageSummary>>

    fun getSummariesSorted(): h_2<List<MessageSummary>>

    fun observeItemsByIds(
        filter: BeaconDelegate,
        objectIdentifiers: Set<ObjectIdentifier>
    ): Flow<List<Message>>

    fun observeCategoriesByKey(
        keys: List<String>,
        ids: List<ObjectIdentifier>
    ): h_2<List<DataExtensionModel>>
}
