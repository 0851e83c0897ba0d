/*
 * Shares one main-looper Handler and converts a drawable's intrinsic size into a Compose Size.
 */
package app.ui.drawable

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.geometry.Size

private val mainHandler by lazy(LazyThreadSafetyMode.NONE) { Handler(Looper.getMainLooper()) }


internal val mainThreadHandler: Handler get() = mainHandler


/**
 * Either dimension being negative means there is no size. For example, width -1 and height 20 give
 * Size.Unspecified.
 */
private fun Drawable.computeIntrinsicSize() = if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {
    Size(intrinsicWidth.toFloat(), intrinsicHeight.toFloat())
} else {
    Size.Unspecified
}


internal fun Drawable.getIntrinsicSize() = computeIntrinsicSize()
