/*
 * Draws an Android Drawable as a Compose Painter and keeps it animating while remembered.
 * Remembering attaches a callback that turns the drawable's invalidations into Compose state
 * changes and runs its scheduled frames on the main thread. Forgetting or abandoning stops any
 * animation and detaches the callback. Alpha, color filter and layout direction go straight onto
 * the drawable, and each draw resizes it to the draw area.
 */
package app.ui.drawable

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asAndroidColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.withSave
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.roundToInt

internal class DrawablePainter(
    val drawable: Drawable
) : Painter(), RememberObserver {

    /**
     * Bumped on every invalidation. Only the state read in onDraw matters, so each change
     * schedules a redraw.
     */
    private var alphaState by mutableStateOf(0)
    /**
     * Refreshed on invalidation, so a size change reaches Compose.
     */
    private var intrinsicSizePacked by mutableStateOf(drawable.getIntrinsicSize())
    /**
     * Created once and reused across remember cycles. A Drawable holds its callback only weakly,
     * so this field keeps it alive.
     */
    private val callback by lazy {
        object : Drawable.Callback {
            override fun invalidateDrawable(d: Drawable) {
                alphaState++
                intrinsicSizePacked = drawable.getIntrinsicSize()
            }

            override fun scheduleDrawable(d: Drawable, what: Runnable, whenMillis: Long) {
                mainThreadHandler.postAtTime(what, whenMillis)
            }

            override fun unscheduleDrawable(d: Drawable, what: Runnable) {
                mainThreadHandler.removeCallbacks(what)
            }
        }
    }

    init {

        // A negative dimension means there is no intrinsic size, so the bounds wait for the first
        // draw.
        if (drawable.intrinsicWidth >= 0 && drawable.intrinsicHeight >= 0) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override fun onRemembered() = drawable.run {
        this.callback = this@DrawablePainter.callback
        setVisible(true, true)
        if (this is Animatable) start()
    }

    override fun onForgotten() = drawable.run {
        if (this is Animatable) stop()
        setVisible(false, false)
        this.callback = null
    }


    override fun onAbandoned() = onForgotten()

    override fun applyAlpha(alpha: Float): Boolean = drawable.run {
        // Maps 0..1 to 0..255. For example, 0.5 gives 127.5, which rounds to 128, and values
        // outside the range are clamped.
        this.alpha = (alpha * 255).roundToInt().coerceIn(0, 255)
        true
    }

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean = run {
        drawable.colorFilter = colorFilter?.asAndroidColorFilter()
        true
    }

    override fun applyLayoutDirection(layoutDirection: LayoutDirection) = drawable.setLayoutDirection(
        when (layoutDirection) {
            LayoutDirection.Ltr -> View.LAYOUT_DIRECTION_LTR
            LayoutDirection.Rtl -> View.LAYOUT_DIRECTION_RTL
        }
    )

    override val intrinsicSize: Size
        get() = intrinsicSizePacked

    override fun DrawScope.onDraw() {
        drawIntoCanvas { canvas ->

            // Reading the counter makes this draw re-run when the drawable invalidates itself
            alphaState

            // Bounds follow the draw size on each frame, replacing those set in init. For example,
            // 99.6 x 50.4 becomes 100 x 50.
            drawable.setBounds(
                0,
                0,
                size.width.roundToInt(),
                size.height.roundToInt()
            )

            // The save and restore keep the drawable's canvas changes out of later drawing.
            canvas.withSave {
                drawable.draw(canvas.nativeCanvas)
            }
        }
    }
}
