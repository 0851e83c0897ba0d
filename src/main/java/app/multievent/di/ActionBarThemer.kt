/*
 * Paints an activity's action bar with the theme background and, when a multi-event icon exists, a
 * centered logo layered over it in place of the title. accept does nothing if the activity has no
 * support action bar. scaleBitmap halves the logo when it exceeds the screen in either dimension.
 */
package app.multievent.di

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import app.callback.PairCallback
import ui.theme.Theme
import kotlin.math.min

/**
 * Sets the background of the app's ActionBar.
 */
class ActionBarThemer(private val megTheme: ThemeProvider) : PairCallback<AppCompatActivity, Theme> {
    override fun accept(themeable: AppCompatActivity, theme: Theme) {
        themeable.supportActionBar?.let { actionBar ->
            val actionBarBackground = megTheme.getActionBarBackground(themeable)
            val logo = megTheme.getMultiEventIcon(themeable)

            // Note: if logo is not found, use a regular background
            logo?.let {
                val background = LayerDrawable(emptyArray()).apply {
                    addLayer(actionBarBackground) // add action bar background
                    if (logo is BitmapDrawable) {
                        val logoBitmap = logo.bitmap
                        val scaledBitmap = scaleBitmap(logoBitmap)
                        val scaledLogo = BitmapDrawable(Resources.getSystem(), scaledBitmap).apply {
                            gravity = Gravity.CENTER
                        }
                        addLayer(scaledLogo) // add scaled image on top of the background
                    }
                }
                // The logo stands in for the title.
                actionBar.setBackgroundDrawable(background) // set background
                actionBar.setDisplayShowTitleEnabled(false)
                actionBar.setDisplayShowHomeEnabled(true)
            } ?: run {
                // Set actionbar background
                actionBar.setBackgroundDrawable(actionBarBackground) // set background
            }
        }
    }
    /**
     * Compares against the whole system display, not the action bar. Example: a 1200x300 logo on a
     * 1080x1920 screen gives ratios 0.9 and 6.4; the min is 0.9 < 1, so it becomes 600x150. A
     * 400x100 logo keeps scale 1.0.
     */
    private fun scaleBitmap(bitmap: Bitmap) : Bitmap {
        val displayMetrics = Resources.getSystem().displayMetrics
        val screenHeight = displayMetrics.heightPixels.toDouble()
        val screenWidth = displayMetrics.widthPixels.toDouble()
        val heightRatio = screenHeight / bitmap.height
        val widthRatio = screenWidth / bitmap.width
        val scaleFactor = min(heightRatio, widthRatio)

        val bitmapFinal: Bitmap
        val matrix = Matrix()
        // Only one halving is applied, so a logo over twice the screen width stays wider than the
        // screen.
        val scale = if (scaleFactor < 1.0) {
            0.5f
        }
        else {
            1.0f
        }
        val scaledRect = RectF(0f, 0f, bitmap.width * scale, bitmap.height * scale)
        val originalRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        // Both rects share the aspect ratio, so CENTER yields a uniform scale with no offset.
        matrix.setRectToRect(originalRect, scaledRect, Matrix.ScaleToFit.CENTER)
        bitmapFinal = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        return bitmapFinal
    }
}
