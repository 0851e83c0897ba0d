package messages

import io.reactivex.Observable

/**
 * Provides a stream of message counts.
 */
interface MessageCountProvider {

    /**
     * The stream of message counts emitted by this provider.
     */
    val messageCount: Observable<Int>

}
