/*
 * Checks ExifTransformer.applyOrientation on bitmaps, and the shouldReadExif rule that decides
 * when orientation data is read. A rotation returns a new bitmap and recycles the input, while the
 * default orientation returns the very same object untouched. Callers must therefore use the
 * returned bitmap.
 */
package app.image.source

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExifTransformerTest {
    @Test
    fun quarterTurnSwapsTheDimensionsAndRecyclesTheInput() {
        val input = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)
        // ExifInfo(90, false) is a quarter turn with no flip, so a 100x50 input comes back 50x100.
        val output = ExifTransformer.applyOrientation(input, ExifInfo(90, false))
        assertEquals(listOf(50, 100), listOf(output.width, output.height))
        assertTrue(input.isRecycled)
    }

    @Test
    fun uprightUnflippedImageIsReturnedAsIs() {
        val input = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)
        assertSame(input, ExifTransformer.applyOrientation(input, ExifInfo.DEFAULT))
        assertFalse(input.isRecycled)
    }

    @Test
    fun exifIsReadByModeAndMimeType() {
        // Expected results: under RESPECT_PERFORMANCE only the JPEG type is read, not PNG and not
        // a null type. RESPECT_ALL reads even with no type, and IGNORE refuses even JPEG.
        assertEquals(
            listOf(true, false, false, true, false),
            listOf(
                shouldReadExif(BeaconDelegateManager.RESPECT_PERFORMANCE, "image/jpeg"),
                shouldReadExif(BeaconDelegateManager.RESPECT_PERFORMANCE, "image/png"),
                shouldReadExif(BeaconDelegateManager.RESPECT_PERFORMANCE, null),
                shouldReadExif(BeaconDelegateManager.RESPECT_ALL, null),
                shouldReadExif(BeaconDelegateManager.IGNORE, "image/jpeg")
            )
        )
    }
}
