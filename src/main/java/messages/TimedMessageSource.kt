package messages

import inbox.InboxItem
import app.localdata.LocalDataSource
import io.reactivex.Observable

/**
 * A data source that provides a filtered list of messages based on the provided repository.
 *
 * @property itemRepository The repository providing InboxItems.
 * @property timestamp The timestamp used as current time, defaults to the current system time in milliseconds.
 */
open class TimedMessageSource(
    private val itemRepository: LocalDataSource,
    private val timestamp: Long = System.currentTimeMillis()
) : MessageListSource {

    /**
     * Built anew on every read, so each access starts a fresh subscription to the repository
     * rather than sharing one stream.
     */
    override val messages: Observable<List<InboxItem>>
        get() {
            return itemRepository.observeItems()
                .map { filterMessages(it) }
        }

    // Keeps messages that are not dismissed and have no expiry or expire after the timestamp.
    private fun filterMessages(allMessages: List<InboxItem>): List<InboxItem> {
        // A null expiry counts as Long.MAX_VALUE, so it never expires; an expiry equal to the
        // timestamp is already dropped.
        return allMessages.filter { !it.dismissed && ((it.expiresAt?.time ?: Long.MAX_VALUE) > timestamp) }
    }

}
