package messages

import app.localdata.LocalDataSource
import io.reactivex.Observable

/**
 * A data source that provides the count of messages.
 *
 * @property itemRepository The repository from which to observe message count.
 */
class MessageCountSource(private val itemRepository: LocalDataSource) : MessageCountProvider {

    /**
     * A new stream is built on each read; an error ends it with a single 0 instead of propagating.
     */
    override val messageCount: Observable<Int>
        get() = itemRepository
            .observeCount()
            .onErrorReturn { defaultCountOnError(it) }

    /**
     * The error is ignored; every failure maps to a count of zero.
     */
    private fun defaultCountOnError(error: Throwable): Int {
        return 0
    }

}
