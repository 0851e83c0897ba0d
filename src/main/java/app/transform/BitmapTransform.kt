package app.transform

import images.ImageOptions
import android.graphics.Bitmap

/**
 * An interface representing a bitmap transformation.
 */
interface BitmapTransform {

    /**
     * Key identifying this transformation.
     */
    fun key(): String

    /**
     * Apply the transformation to a bitmap.
     * @param sourceBitmap the bitmap being transformed
     * @param imageOptions the options used for the transform
     * @return the transformed bitmap
     */
    suspend fun transform(sourceBitmap: Bitmap, imageOptions: ImageOptions): Bitmap

}
