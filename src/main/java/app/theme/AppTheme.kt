/*
 * Wraps content in a MaterialTheme whose light palette takes primary and onPrimary from colour
 * resources. Every other colour keeps the lightColors default.
 */
package app.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import app.resources.R

/**
 * The Material theme of the app's Compose screens, in the app's toolbar colours.
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(
            primary = colorResource(R.color.default_toolbar_color),
            onPrimary = colorResource(R.color.default_toolbar_text_color)
        ),
        content = content
    )
}
