package inbox

import app.dialog.model.DialogDataSource
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import app.util.Logger.error
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.Inbox
import com.urbanairship.messagecenter.InboxListener
import com.urbanairship.messagecenter.MessageCenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import messages.InboxMessage

/**
 * [UAirship] requires initialisation *BEFORE* delivering [InboxMessage]s.
 * Observing the [Subject.toObservable] will not harm the dependency tree even if not
 * [Subject.onNext] has been invoked.
 */
open class InboxMessageSource constructor(open val inboxObservable: Subject<Inbox> = BehaviorSubject.create()) : DialogDataSource {

    /**
     * LATEST keeps just the newest inbox when consumers lag, since each inbox replaces the
     * previous one.
     */
    override val items: Observable<List<InboxItem>>
        get() = inboxObservable.toFlowable(BackpressureStrategy.LATEST)
                .map<List<InboxItem>> { toMessageItems(it) }.toObservable()

    /**
     * Recomputed from the same stream as items, so the count follows every inbox update.
     */
    override val count: Observable<Int>
        get() = inboxObservable.toFlowable(BackpressureStrategy.LATEST)
                .map { unreadCountOf(it) }.toObservable()

    protected open val disposables = CompositeDisposable()

    init {

        // The callback runs once the airship is ready; registering and loading earlier would touch
        // an uninitialised inbox.
        UAirship.shared { airship -> // Initialise the inbox
            onAirshipReady(this, airship)
        }
    }

    /**
     * Each refresh callback reloads the whole inbox rather than applying a delta.
     */
    protected open val refreshListener = InboxListener { reloadInbox(this@InboxMessageSource) }

    /**
     * Observing [Inbox] updates is preferred, therefore this is protected and
     * *should not be publicly invoked*.
     */
    protected open fun loadInbox() {

        // Clearing drops any load still in flight, so an older inbox cannot be forwarded after a
        // newer load starts.
        disposables.clear()
        disposables.add(Single.create<Inbox> { source ->
                            emitCurrentInbox(source)
                        }
                .subscribeOn(Schedulers.io())
                .subscribe({ inbox ->
                    forwardInbox(this, inbox)
                }, { e ->
                    logLoadError(e)
                }))
    }

    companion object {

        /**
         * Register to receive inbox updates when the [InboxListener] callback is observed.
         *
         * We must also call [loadInbox] directly to ensure the inbox stream is populated as it
         * will not update until a change is observed.
         *
         * @param uAirship [UAirship] ready for interaction.
         */
        private fun onAirshipReady(source: InboxMessageSource, uAirship: UAirship) {

            // Register for inbox update callbacks
            MessageCenter.shared().getInbox().addListener(source.refreshListener)
            // The refresh listener only fires on change, so without this first load the stream
            // would stay empty until the inbox changed.
            source.loadInbox()
        }

        /**
         * Projects the [Inbox] provided into activity dialog [InboxMessage]
         * items for use by the [DialogDataSource].
         *
         * @param inbox [Inbox]
         * @return [List] of [InboxMessage] items.
         */
        private fun toMessageItems(inbox: Inbox): List<InboxMessage> {

            val pushMessages = inbox.getMessages()
            val messageItems = ArrayList<InboxMessage>()

            // Forward message data in a form the dialog can handle
            for (richPushMessage in pushMessages) {

                val id = richPushMessage.getMessageId()
                val title = richPushMessage.getTitle()
                // Subtitle comes from a listing extra and may be null when the message does not
                // carry that key.
                val subtitle = richPushMessage.getExtras().getString(
                        "com.urbanairship.listing.field1")
                val dateString = richPushMessage.getSentDateIso8601()
                val read = richPushMessage.isRead
                val link = richPushMessage.getMessageUrl()
                val data = richPushMessage.getExtrasMap()

                messageItems.add(InboxMessage(
                        id,
                        title.toString(),
                        subtitle,
                        dateString,
                        read,
                        link,
                        data))
            }

            return messageItems
        }

        private fun unreadCountOf(inbox: Inbox) = inbox.getUnreadCount()

        /**
         * [MessageCenter] received notification regarding an inbox refresh, so
         * we reload the inbox immediately.
         *
         * @param source [InboxMessageSource]
         */
        private fun reloadInbox(source: InboxMessageSource) {
            source.loadInbox()
        }

        /**
         * Emit the current [Inbox] from [MessageCenter].
         *
         * @param source [SingleEmitter]
         */
        private fun emitCurrentInbox(source: SingleEmitter<Inbox>) {
            // Reading the inbox runs on the io scheduler set in loadInbox, not on the caller's
            // thread.
            source.onSuccess(MessageCenter.shared().getInbox())
        }

        /**
         * Notify upstream consumers that we've received a message inbox update.
         *
         * @param source [InboxMessageSource]
         * @param loadedInbox [Inbox]
         */
        private fun forwardInbox(source: InboxMessageSource, loadedInbox: Inbox) {
            // Every subscriber to items and count receives this inbox.
            source.inboxObservable.onNext(loadedInbox)
        }

        /**
         * Failed to load inbox. Not fatal but let the developer know.
         *
         * @param e [Throwable]
         */
        private fun logLoadError(e: Throwable) {

            val loadFailedMessage = "Error observed when loading inbox: "
            // Load errors are only logged; the stream keeps its last inbox and nothing is retried
            // until the next refresh callback.
            error("UrbanAirshipLocalMessageSource", loadFailedMessage + e.message)
        }
    }
}
