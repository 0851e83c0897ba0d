package app.image.source

import java.io.Closeable
import okio.BufferedSource

/**
 * Contains bytes of a decodable image. Implementations must make the content available as a
 * [BufferedSource], and can elect to produce it lazily.
 *
 * No consumer of this class should assume any of the data within it is already buffered or
 * in memory.
 */
sealed class ImageSource : Closeable {
  /**
   * The [BufferedSource] containing image content. This source is owned by this [ImageSource], that
   * is - you must use it only while the [ImageSource] is open, and should not attempt to close it
   * once you are done.
   */
  abstract val source: BufferedSource

  /**
   * Optional metadata about this source.
   */
  abstract val metadata: ImageSource.Metadata?

  /**
   * Base class for optional metadata attached to an [ImageSource].
   */
  abstract class Metadata
}
