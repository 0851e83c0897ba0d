package messages

import app.inbox.InboxItem
import app.reactive.Observable2

/**
 * Represents a data source that provides a list of InboxItems.
 */
interface MessageListSource {

    /**
     * The stream of messages emitted by this source.
     */
    val messages: Observable2<List<InboxItem>>

}
