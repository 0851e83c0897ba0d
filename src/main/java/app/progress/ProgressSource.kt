/*
 * Wraps an okio source and publishes the bytes read against a fixed total on a conflated channel,
 * so readers see only the latest Progress. The channel closes at end of stream or on close().
 */
package app.progress

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(delegate: Source, val total: Long) : ForwardingSource(delegate) {

    private val channel = Channel<Progress>(Channel.CONFLATED)

    private var bytesRead = 0L

    init {
        channel.trySend(Progress(current = 0L, total = total))
    }

    val progress: ReceiveChannel<Progress> = channel

    override fun read(sink: Buffer, byteCount: Long): Long {

        val bytes = super.read(sink, byteCount)

        val done = bytes == -1L

        // At end of stream read returns -1, which must not be subtracted from the count.
        bytesRead += if (done) 0L else bytes

        channel.trySend(Progress(current = bytesRead, total = total))

        if (done) {
            channel.close()
        }

        return bytes
    }

    override fun close() {
        super.close()
        channel.close()
    }
}
