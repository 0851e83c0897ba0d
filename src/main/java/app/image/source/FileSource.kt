package app.image.source

import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import util.closeQuietly
import java.io.Closeable

/**
 * Wrapper around a file read through a [FileSystem]. Another [Closeable] can be bound to this
 * source so that it is closed together with it.
 */
internal class FileSource(
  private val file: Path,
  val fileSystem: FileSystem,
  val key: String?,
  private val closeable: Closeable?,
  override val metadata: ImageSource.Metadata?
) : ImageSource() {
  private var closed: Boolean = false

  private var bufferedSource: BufferedSource? = null

  override val source: BufferedSource
    /**
     * The file is opened lazily on first access, and later calls return that same instance. Any
     * access after close throws IllegalStateException.
     */
    @Synchronized get() {
      assertNotClosed()
      val bufferedSource = this.bufferedSource
      if (bufferedSource != null) {
        return bufferedSource
      }
      return fileSystem.source(file)
        .buffer()
        .also { this.bufferedSource = it }
    }

  @Synchronized
  override fun close() {
    closed = true
    bufferedSource?.closeQuietly()
    closeable?.closeQuietly()
  }

  private fun assertNotClosed() {
    check(!closed) { "closed" }
  }
}
