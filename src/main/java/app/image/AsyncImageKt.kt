package app.image

import androidx.compose.runtime.Composable
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import coil.compose.LocalImageLoader
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope.Companion.DefaultFilterQuality
import androidx.compose.ui.layout.ContentScale

/**
 * Execute an image request asynchronously and render the result, using the image loader
 * provided by [LocalImageLoader].
 *
 * @param model Either an [ImageRequest] or the [ImageRequest.data] value.
 * @param contentDescription Text used by accessibility services to describe what this image
 *   represents.
 * @param modifier Modifier used to adjust the layout algorithm.
 * @param transform A callback to transform a new [AsyncImagePainter.State] before it's applied to
 *   the [AsyncImagePainter].
 * @param onState Called when the state of this painter changes.
 * @param alignment Optional alignment parameter used to place the [AsyncImagePainter] in the given
 *   bounds defined by the width and height.
 * @param contentScale Optional scale parameter used to determine the aspect ratio scaling to be
 *   used if the bounds are a different size from the intrinsic size of the [AsyncImagePainter].
 * @param alpha Optional opacity to be applied to the [AsyncImagePainter] when it is rendered
 *   onscreen the default renders the [AsyncImagePainter] fully opaque.
 * @param colorFilter Optional [ColorFilter] to apply for the [AsyncImagePainter] when it is
 *   rendered onscreen.
 * @param filterQuality Sampling algorithm applied to a bitmap when it is scaled and drawn into the
 *   destination.
 */
@Composable
public fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    transform: (AsyncImagePainter.State) -> AsyncImagePainter.State = AsyncImagePainter.DefaultTransform,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Fit,
    alpha: Float = DefaultAlpha,
    colorFilter: ColorFilter? = null,
    filterQuality: FilterQuality = DefaultFilterQuality,
) {
    // Delegates to the overload that takes an explicit image loader, reading it from
    // LocalImageLoader at this point in composition. The other parameters are passed by position,
    // so the order here must match that overload's signature exactly. If the composition local
    // changes, this recomposes and passes the new loader on.
    AsyncImage(
        model,
        contentDescription,
        LocalImageLoader.current,
        modifier,
        transform,
        onState,
        alignment,
        contentScale,
        alpha,
        colorFilter,
        filterQuality
    )
}
