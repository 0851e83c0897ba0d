package app.discover.state2

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Modifier for filling a background with a gradient
 */
fun Modifier.backgroundGradient(
    colors: List<Color>
): Modifier {
    // Colors are spread evenly from top to bottom, and a single color gives a flat fill.
    return background(Brush.verticalGradient(colors))
}
