/*
 * Actions that each compute the next InboxViewState from the previous one through reduce. Loading,
 * Cleared and Error build a fresh state and drop earlier data and position, while Data and
 * Position copy the previous state and change only some fields.
 */
package inbox.state

import inbox2.MessageViewModel
import java.io.Serializable
import mvi.StateReducer

sealed class InboxViewAction : StateReducer<InboxViewState>(), Serializable {
    class Loading : InboxViewAction() {
        override fun reduce(previousState: InboxViewState) = InboxViewState(isLoading = true)
    }

    data class Data(private val data: List<MessageViewModel>) : InboxViewAction() {
        override fun reduce(previousState: InboxViewState): InboxViewState {
            // Position is kept, so a scroll position set earlier survives a data refresh, and any
            // earlier error is cleared.
            return previousState.copy(isLoading = false, data = data, error = null)
        }
    }

    data class Position(private val position: Int?) : InboxViewAction() {
        override fun reduce(previousState: InboxViewState): InboxViewState {
            // Data and error are left as they were.
            return previousState.copy(isLoading = false, position = position)
        }
    }

    class Cleared : InboxViewAction() {
        override fun reduce(previousState: InboxViewState): InboxViewState = InboxViewState()
    }

    data class Error(private val reason: Throwable) : InboxViewAction() {
        override fun reduce(previousState: InboxViewState): InboxViewState {
            return InboxViewState(isLoading = false, error = reason)
        }
    }

    // Actions without payload are equal when they are of the same type
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Data, Position and Error are data classes and generate their own equals and hashCode, so
        // this class check decides equality only for Loading and Cleared.
        return javaClass == other?.javaClass
    }

    override fun hashCode(): Int = javaClass.hashCode()
}
