/*
 * Exposes an already open buffered source as an image source, with a cache directory checked at
 * construction. The synchronized source getter and close share the closed flag, the held source
 * and the file path, and after close the source getter throws.
 */
package app.image.source

import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import util.closeQuietly
import java.io.File

/**
 * An [ImageSource] backed by an already open [BufferedSource]. The given cache directory must be a
 * directory.
 */
internal class CacheDirSource(
  initialSource: BufferedSource,
  private val cacheDirectory: File,
  override val metadata: ImageSource.Metadata?
) : ImageSource() {
  private var closed: Boolean = false
  private var file: Path? = null
  private var bufferedSource: BufferedSource? = initialSource

  init {
    // Fails construction with IllegalArgumentException when the path is not an existing directory.
    require(cacheDirectory.isDirectory) { "cacheDirectory must be a directory." }
  }

  val fileSystem: FileSystem
    get() = FileSystem.SYSTEM

  override val source: BufferedSource
    @Synchronized get() {
      assertNotClosed()
      val bufferedSource = this.bufferedSource
      if (bufferedSource != null) {
        return bufferedSource
      }

      // Reached only when no source is held, and the file path must then be set or this throws.
      val file = this.file!!
      return fileSystem.source(file)
        .buffer()
        .also { this.bufferedSource = it }
    }

  @Synchronized
  override fun close() {
    closed = true
    bufferedSource?.closeQuietly()
    file?.let(fileSystem::delete)
  }

  private fun assertNotClosed() {
    check(!closed) { "closed" }
  }
}
