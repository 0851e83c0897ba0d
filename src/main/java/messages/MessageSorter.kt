package messages

import inbox.InboxItem

/**
 * Sorts messages by date (descending) and then title (ascending).
 */
open class MessageSorter : MessageSortStrategy {

    override fun sort(messages: List<InboxItem>): List<InboxItem> {
        // Newest date first; items with equal dates fall back to title in ascending order.
        return messages.sortedWith(compareByDescending<InboxItem> { it.date }.thenBy { it.title })
    }

}
