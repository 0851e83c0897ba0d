/*
 * Immutable snapshot of the inbox list; its defaults describe an idle, empty list with no error
 * and no position.
 */
package inbox.state

import inbox2.MessageViewModel
import mvi.ListState

data class InboxViewState(
    override val isLoading: Boolean = false,
    override val data: List<MessageViewModel> = emptyList(),
    override val error: Throwable? = null,
    override val position: Int? = null
) : ListState<MessageViewModel>
