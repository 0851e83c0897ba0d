/*
 * Small helpers used by the image code: closing without checked exceptions, a cache directory, and
 * a bitmap config that can be drawn into.
 */
package util

import android.content.Context
import android.graphics.Bitmap
import java.io.Closeable
import java.io.File

/** Closes this, ignoring any exception but a RuntimeException (used by the image sources). */
fun Closeable.closeQuietly() {
    try {
        close()
    } catch (e: RuntimeException) {
        // Unchecked exceptions still reach the caller; only checked exceptions from close are
        // swallowed.
        throw e
    } catch (_: Exception) {
    }
}

/** The cache directory of [context], created if it is missing. */
fun resolveCacheDir(context: Context): File = context.cacheDir.apply { mkdirs() }

/**
 * For example, a HARDWARE bitmap, or one with no config, yields ARGB_8888; any other config is
 * returned as it is.
 */
object BitmapUtils {
    /** The bitmap's config, ARGB_8888 when it has none (hardware bitmaps can't be drawn into). */
    @JvmStatic
    fun config(bitmap: Bitmap): Bitmap.Config =
        bitmap.config?.takeIf { it != Bitmap.Config.HARDWARE } ?: Bitmap.Config.ARGB_8888
}
