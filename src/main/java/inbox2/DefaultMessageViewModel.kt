/*
 * Immutable data-class implementation of MessageViewModel holding one message's display fields.
 */
package inbox2

import java.util.Date

data class DefaultMessageViewModel(
        override val id: String,
        override val title: String,
        override val description: String,
        override val timeSent: Date,
        override val read: Boolean
) : MessageViewModel
