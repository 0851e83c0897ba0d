package messages

import inbox.InboxItem

/**
 * Interface for message sort strategies.
 */
interface MessageSortStrategy {

    /**
     * Sorts a list of messages.
     */
    fun sort(messages: List<InboxItem>): List<InboxItem>

}
