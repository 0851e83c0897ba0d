/*
 * Turns inbox intents into partial view states for the base view model. A load intent streams the
 * push route's messages, sorts them through a push view and maps each to a display model, emitting
 * Loading, then Data, Cleared or Error. A position intent simply echoes its position back. The
 * initial intent is a load, and the initial state is marked as loading.
 */
package inbox2

import io.reactivex.Observable
import inbox.intent.InboxIntent
import inbox.InboxItem
import inbox.state.InboxViewState
import inbox.state.InboxViewAction as PartialInboxViewState
import push.richpush.PushFeatureFactory

open class InboxViewModel(
        protected open val inbox: PushFeatureFactory,
        protected open val transformer: MessageTransformer) : InboxViewModelBase() {

    /**
     * Loading is prepended so subscribers see it before the first list. onErrorReturn sits after
     * startWith, so an upstream failure becomes one Error state and ends the stream.
     */
    protected open fun loadAllMessages(): Observable<PartialInboxViewState> {
        return inbox.createPushRoute()
                .messages
                .map(::filterMessages)
                .map(::toViewState)
                .startWith(PartialInboxViewState.Loading())
                .onErrorReturn(::toErrorState)
    }

    override fun loadData(intent: InboxIntent): Observable<PartialInboxViewState> {
        return when (intent) {
            is InboxIntent.Position -> emitPosition(intent)
            is InboxIntent.Load -> loadAllMessages()
        }
    }

    override val initialIntent: InboxIntent
        get() = InboxIntent.Load()

    override val initialState: InboxViewState
        get() = InboxViewState(isLoading = true)

    private fun filterMessages(messages: List<InboxItem>): List<InboxItem> {
        return inbox.createPushView().sort(messages)
    }

    /**
     * A list that is empty after mapping gives Cleared rather than an empty Data.
     */
    private fun toViewState(result: List<InboxItem>): PartialInboxViewState {
        val messages = result.map(transformer::toViewModel)
        return if (messages.isEmpty()) {
            PartialInboxViewState.Cleared()
        } else {
            PartialInboxViewState.Data(messages)
        }
    }

    private fun toErrorState(it: Throwable): PartialInboxViewState {
        return PartialInboxViewState.Error(it)
    }

    protected open fun emitPosition(intent: InboxIntent.Position): Observable<PartialInboxViewState> {
        return Observable.just(PartialInboxViewState.Position(intent.position))
    }
}
