/*
 * Wraps composable content in a MaterialTheme built from the shared colors, typography and shapes.
 * It picks the dark or light palette from the darkTheme flag, which defaults to the system
 * setting.
 */
package draveNor

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val darkColorPalette = darkColors(
    primary = primaryColor,
    primaryVariant = tertiaryColor,
    secondary = onPrimaryColor,
)

/**
 * The light palette differs from the dark one only in primary, which takes secondaryColor; slots
 * left unset keep the library defaults.
 */
private val lightColorPalette = lightColors(
    primary = secondaryColor,
    primaryVariant = tertiaryColor,
    secondary = onPrimaryColor,
)

@Composable
fun DiscoverScreenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
){
    val colors = if (darkTheme) {
        darkColorPalette
    } else {
        lightColorPalette
    }

    MaterialTheme(
        colors = colors,
        typography = typography,
        shapes = spacing,
        content = content
    )
}
