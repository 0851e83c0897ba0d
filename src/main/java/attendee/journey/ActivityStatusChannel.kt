/*
 * Process-wide buffered channel passing nullable activity lists; each element reaches one
 * receiver.
 */
package attendee.journey

import app.attendee.JourneyActivity
import kotlinx.coroutines.channels.Channel

object ActivityStatusChannel {

    val statusFlow: Channel<List<JourneyActivity>?> = Channel(Channel.BUFFERED)
}
