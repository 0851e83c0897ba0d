/*
 * Mutable holder for a scale, focus coordinates and an optional scale type.
 */
package gesture

import android.widget.ImageView

internal data class ZoomVariables(
  var scale: Float,
  var focusX: Float,
  var focusY: Float,
  var scaleType: ImageView.ScaleType?
)
