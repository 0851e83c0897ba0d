package messages

import inbox.InboxItem
import io.reactivex.Observable as Observable2

/**
 * Represents a data source that provides a list of InboxItems.
 */
interface MessageListSource {

    /**
     * The stream of messages emitted by this source.
     */
    val messages: Observable2<List<InboxItem>>

}
