/*
 * Compose helpers for Coil requests: turning a model into an ImageRequest, mapping ContentScale to
 * Coil's Scale, and clamping or rounding sizes.
 */
package app.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import coil.request.ImageRequest
import coil.size.Scale
import kotlin.math.roundToInt

internal val ZeroSize = Constraints.fixed(0, 0)

@Composable
internal fun requestOf(model: Any?): ImageRequest {
    // An existing ImageRequest passes through unchanged; anything else, null included, becomes the
    // data of a new request built with the composition's Context.
    return if (model is ImageRequest) model else ImageRequest.Builder(LocalContext.current).data(model).build()
}

internal fun ContentScale.scaleOf(): Scale {
    // Only Fit and Inside map to FIT; Crop, FillBounds and every other scale map to FILL.
    return if (this == ContentScale.Fit || this == ContentScale.Inside) Scale.FIT else Scale.FILL
}

internal fun coerceWidth(size: Constraints, scale: Float): Float {
    // Clamps into the constraint's width range; with minWidth 0 and maxWidth 100, 150f becomes
    // 100f.
    return scale.coerceIn(size.minWidth.toFloat(), size.maxWidth.toFloat())
}

internal fun coerceHeight(size: Constraints, scale: Float): Float {
    return scale.coerceIn(size.minHeight.toFloat(), size.maxHeight.toFloat())
}

internal fun roundToIntSize(size: Size): IntSize {
    return IntSize(size.width.roundToInt(), size.height.roundToInt())
}
