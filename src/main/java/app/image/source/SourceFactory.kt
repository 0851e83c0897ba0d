package app.image.source

import android.content.Context
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import util.resolveCacheDir
import java.io.Closeable

/**
 * Create an image source that wraps the provided source, using the cache directory of [context].
 */
fun createCacheSource(
  source: BufferedSource,
  context: Context
): ImageSource {
  // The resolved cache directory must exist as a directory, or construction throws. No metadata is
  // attached.
  return CacheDirSource(source, resolveCacheDir(context), null)
}

/**
 * Create an image source that wraps the provided source, using the cache directory of [context],
 * and retain the provided [ImageSource.Metadata].
 */
fun createCacheSourceWithMetadata(
  source: BufferedSource,
  context: Context,
  metadata: ImageSource.Metadata
): ImageSource {
  return CacheDirSource(source, resolveCacheDir(context), metadata)
}

/**
 * Create an image source that reads [file] through [fileSystem].
 */
fun createFileSource(
  file: Path,
  fileSystem: FileSystem = FileSystem.SYSTEM,
  key: String? = null,
  closeable: Closeable? = null
): ImageSource {
  // The optional closeable is closed when this source is closed. Metadata is always null here.
  return FileSource(file, fileSystem, key, closeable, null)
}
