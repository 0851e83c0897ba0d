/*
 * Carries image orientation data: a rotation and a flip flag, where DEFAULT means no rotation and
 * no flip. A stream wrapper forwards reads, skips and close to the stream it wraps.
 */
package app.image.source

import java.io.InputStream

/** When EXIF orientation is read (see shouldReadExif). */
enum class BeaconDelegateManager { IGNORE, RESPECT_PERFORMANCE, RESPECT_ALL }

/** The orientation read from an image's EXIF data. */
internal class ExifInfo(val rotation: Int, val flipped: Boolean) {
    companion object {
        @JvmField val DEFAULT = ExifInfo(0, false)
    }
}

/**
 * The stream that ExifInterface reads: it reports a large available() so that ExifInterface
 * does not take the bytes buffered so far for the whole image.
 */
internal class BeaconDelegate(private val delegate: InputStream) : InputStream() {
    override fun read(): Int = delegate.read()
    override fun read(b: ByteArray, off: Int, len: Int): Int = delegate.read(b, off, len)
    override fun skip(n: Long): Long = delegate.skip(n)
    /**
     * 1 shl 30 is 1073741824 bytes, reported whatever the wrapped stream really holds.
     */
    override fun available(): Int = 1 shl 30
    override fun close() = delegate.close()
}
