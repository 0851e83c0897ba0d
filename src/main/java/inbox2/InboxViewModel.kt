package inbox2

import app.reactive.r_2
import inbox.intent.InboxIntent
import inbox.model.InboxItem
import inbox.state.InboxViewState
import inbox.state.PartialInboxViewState
import push.richpush.PushFeatureFactory

open class InboxViewModel(
        protected open val inbox: PushFeatureFactory,
        protected open val transformer: MessageTransformer) : InboxViewModelBase() {

    /**
     * Messages are filtered before mapping, Loading is emitted first, and any failure becomes an
     * Error state instead of ending the stream.
     */
    protected open fun loadAllMessages(): r_2<PartialInboxViewState> {
        return inbox.allMessageUseCase
                .execute()
                .f0(::filterMessages)
                .f0(::toViewState)
                .z0(PartialInboxViewState.Loading())
                .p0(::toErrorState)
    }

    override fun mapIntent(intent: InboxIntent): r_2<PartialInboxViewState> {
        return when (intent) {
            is InboxIntent.Position -> emitPosition(intent)
            is InboxIntent.Load -> loadAllMessages()
        }
    }

    override fun getInitialIntent(): InboxIntent {
        return InboxIntent.Load()
    }

    override fun getInitialState(): InboxViewState {
        return InboxViewState(isLoading = true)
    }

    /**
     * Filtering is delegated to a fresh push view each load.
     */
    private fun filterMessages(messages: List<InboxItem>): List<InboxItem> {
        return inbox.createPushView().filter(messages)
    }

    /**
     * An empty result, including one emptied by filtering, yields Cleared rather than an empty
     * Loaded.
     */
    private fun toViewState(result: List<InboxItem>): PartialInboxViewState {
        val messages = result.map(transformer::toViewModel)
        return if (messages.isEmpty()) {
            PartialInboxViewState.Cleared()
        } else {
            PartialInboxViewState.Loaded(messages)
        }
    }

    private fun toErrorState(it: Throwable): PartialInboxViewState {
        return PartialInboxViewState.Error(it)
    }

    protected open fun emitPosition(intent: InboxIntent.Position): r_2<PartialInboxViewState> {
        return r_2.d0(PartialInboxViewState.ScrollToPosition(intent.position))
    }
}
