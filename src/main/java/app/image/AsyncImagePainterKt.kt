package app.image

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.LocalImageLoader
import coil.compose.rememberAsyncImagePainter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.DrawScope.Companion.DefaultFilterQuality
import androidx.compose.ui.layout.ContentScale

/**
 * Create and remember an [AsyncImagePainter] to execute an image request.
 *
 * @param model Either an [ImageRequest] or the [ImageRequest.data] value.
 * @param transform A callback to transform a new [AsyncImagePainter.State] before it's applied to
 *   the [AsyncImagePainter].
 * @param onState Called when the state of this painter changes.
 * @param contentScale Optional scale parameter used to determine the aspect ratio scaling to be
 *   used if the bounds are a different size from the intrinsic size of the [AsyncImagePainter].
 * @param filterQuality Sampling algorithm applied to a bitmap when it is scaled and drawn into the
 *   destination.
 */

@Composable
public fun rememberAsyncImagePainter(
    model: Any?,
    transform: (AsyncImagePainter.State) -> AsyncImagePainter.State = AsyncImagePainter.DefaultTransform,
    onState: ((AsyncImagePainter.State) -> Unit)? = null,
    contentScale: ContentScale = ContentScale.Fit,
    filterQuality: FilterQuality = DefaultFilterQuality,
): AsyncImagePainter {
    // The loader is read from the composition local here. This means the painter below is
    // remembered against whichever loader is current at this call site.
    val loader = LocalImageLoader.current
    // Arguments are positional and must keep the overload's parameter order.
    return rememberAsyncImagePainter(model, loader, transform, onState, contentScale, filterQuality)
}
