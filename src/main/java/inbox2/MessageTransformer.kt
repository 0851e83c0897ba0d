/*
 * Maps an inbox item onto the display model field by field, using an empty string when the item
 * has no description.
 */
package inbox2

import inbox.InboxItem

open class MessageTransformer {
    open fun toViewModel(message: InboxItem): MessageViewModel {
        return DefaultMessageViewModel(
                id = message.id,
                title = message.title,
                description = message.description ?: "",
                timeSent = message.timeSent,
                read = message.isRead)
    }
}
