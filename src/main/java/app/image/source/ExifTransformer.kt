package app.image.source

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.exifinterface.media.ExifInterface
import okio.BufferedSource
import util.BitmapUtils

/**
 * Utility that handles Exif orientation metadata retrieval and the application to bitmaps.
 */
internal object ExifTransformer {
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

  /**
   * Retrieve the orientation from a [BufferedSource], subject to the current BeaconDelegateManager
   * mode.
   *
   * @param mimeType The mime type of the image, if known. It is checked by [shouldReadExif].
   * @param source The [BufferedSource] which we will try to load the Exif metadata from.
   */
  fun readOrientation(
    mimeType: String?,
    source: BufferedSource,
    mode: BeaconDelegateManager
  ): ExifInfo {
    return if (shouldReadExif(mode, mimeType)) {
      // Exif is read from a peek of the source, so these bytes are not consumed and decoding can
      // still start from the beginning.
      val exif = ExifInterface(BeaconDelegate(source.peek().inputStream()))
      ExifInfo(exif.rotationDegrees, exif.isFlipped)
    } else {
      ExifInfo.DEFAULT
    }
  }

  /**
   * Return a new bitmap with the [android.graphics.Matrix] applied; the [Bitmap] passed as the
   * original instance is recycled.
   */
  fun applyOrientation(
    bitmap: Bitmap,
    exif: ExifInfo
  ): Bitmap {
    val flipped = exif.flipped
    val hasRotation = exif.hasRotation
    if (!flipped && !hasRotation) {
      // Returned as is and not recycled. The caller can only tell whether the input was recycled
      // by comparing the returned instance with it.
      return bitmap
    }

    // Apply rotation and/or flipping to the actual bitmap pixels.
    val px = bitmap.width / 2f
    val py = bitmap.height / 2f
    val matrix = Matrix()
    if (flipped) {
      // The flip is posted before the rotation, so it is applied first. With a 90 or 270 rotation,
      // swapping the order mirrors the image on the other axis.
      matrix.postScale(-1f, 1f, px, py) // Flip horizontally
    }

    if (exif.hasRotation) {
      matrix.postRotate(exif.rotation.toFloat(), px, py)
    }

    // After rotating the bitmap, shift the mapped bounds back to the origin.
    val rawRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
    // Example: a 100x50 bitmap rotated 90 degrees about (50,25) maps to left 25, top -25, right
    // 75, bottom 75. It is translated by (-25, 25).
    matrix.mapRect(rawRect)
    if (rawRect.left != 0f || rawRect.top != 0f) {
      matrix.postTranslate(-rawRect.left, -rawRect.top)
    }

    // Create output bitmap of the same dimensions as the newly rotated rect (but flipped if
    // the rotation is 90 or 270)
    val outputBitmap = if (exif.isQuarterTurn) {
      // A quarter turn swaps the dimensions, so 100x50 becomes 50x100.
      Bitmap.createBitmap(
        bitmap.height,
        bitmap.width,
        BitmapUtils.config(bitmap)
      )
    } else {
      Bitmap.createBitmap(
        bitmap.width,
        bitmap.height,
        BitmapUtils.config(bitmap)
      )
    }

    // Canvas and paint to draw the original bitmap with matrix applied
    val canvas = Canvas(outputBitmap)
    canvas.drawBitmap(bitmap, matrix, paint)

    // The input is recycled once drawn. Callers must not touch it after this returns.
    bitmap.recycle()

    return outputBitmap
  }
}
