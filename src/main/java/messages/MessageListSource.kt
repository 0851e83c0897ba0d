package messages

import inbox.InboxItem
import io.reactivex.Observable

/**
 * Represents a data source that provides a list of InboxItems.
 */
interface MessageListSource {

    /**
     * The stream of messages emitted by this source.
     */
    val messages: Observable<List<InboxItem>>

}
