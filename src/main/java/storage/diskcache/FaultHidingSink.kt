package storage.diskcache

import java.io.IOException
import m00.c_2
import m00.f0_2
import m00.k_2

/**
 * A sink that passes I/O errors to [onError] instead of throwing them.
 *
 * Once an error has occurred, further writes are skipped.
 */
class FaultHidingSink (
    delegate: f0_2,
    private val onError: (IOException) -> Unit,
) : k_2(delegate) {

    /**
     * Set by the first failing write, flush or close and never cleared, so one error turns every
     * later write into a discard.
     */
    private var hasFailed: Boolean = false

    override fun F0(source: c_2, byteCount: Long) {
        if (hasFailed) {
            // Still consumes the bytes from the source so the caller sees them as written, even
            // though nothing reaches the delegate.
            source.r(byteCount)
            return
        }

        try {
            super.F0(source, byteCount)
        }
        catch (e: IOException) {
            hasFailed = true
            onError(e)
        }

    }

    override fun close() {
        try {
            super.close()
        }
        catch (e: IOException) {
            hasFailed = true
            onError(e)
        }
    }

    override fun flush() {
        try {
            super.flush()
        }
        catch (e: IOException) {
            hasFailed = true
            onError(e)
        }
    }
}
