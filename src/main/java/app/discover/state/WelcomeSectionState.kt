/*
 * Exposes a welcome section's theme colors and config flags as composable getters, each read
 * during composition through getThemeColor or getConfigKey, with fixed fallbacks when a config
 * value comes back null. The class only keeps the theme, config and dispatcher it was built with,
 * and parseHexColor is the one member that does work outside composition, on that dispatcher.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import app.discover.state2.colorFromHexOrDefault
import app.discover.state2.getConfigKey
import app.discover.state2.getThemeColor
import discover.config.DiscoverConfig
import draveNor.UiStateFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

open class WelcomeSectionState(
    private val theme: UiStateFactory,
    private val config: DiscoverConfig,
    private val dispatcher: CoroutineDispatcher
) {
    @Composable
    fun parseHexColor(hexColor: String): Color {
        // The first composition returns Black, and the parsed color shows only after the effect
        // writes this state and a recomposition follows.
        var color by remember { mutableStateOf(Color.Black) }

        // Keyed on Unit, the effect starts once while this call stays in composition, so it parses
        // the hex string seen at that start.
        LaunchedEffect(Unit) {
            withContext(dispatcher) {
                color = Color.colorFromHexOrDefault(hexColor)
            }
            // The effect is one-shot; stop its scope once the color is parsed.
            cancel()
        }

        return color
    }

    val buttonBackgroundColor: Color
        @Composable
        get() = getThemeColor { theme.buttonBackgroundColor }

    val buttonTextColor: Color
        @Composable
        get() = getThemeColor { theme.buttonTextColor }

    val subtitleTextColor: Color
        @Composable
        get() = getThemeColor { theme.subtitleTextColor }

    val titleTextColor: Color
        @Composable
        get() = getThemeColor { theme.titleTextColor }

    val transparencyLayerEnabled: Boolean
        /**
         * A null from getConfigKey turns the layer on.
         */
        @Composable
        get() = getConfigKey { config.isTransparencyLayerEnabled } ?: true

    val gradientColors: List<Color>
        @Composable
        get() {
            val gradientColors = remember {
                mutableStateOf(
                    listOf(
                        Color.Black.copy(alpha = 1.0f),
                        Color.Black.copy(alpha = 0.2f)
                    )
                )
            }

            val gradStart = getThemeColor { theme.gradientStartColor }
            val gradEnd = getThemeColor { theme.gradientEndColor }
            // Missing opacities fall back to 1.0 at the top and 0.2 at the bottom, the same alphas
            // as the remembered black pair; for example, a null bottom value gives gradEnd at
            // alpha 0.2.
            val topAlpha = getConfigKey { config.transparencyTopOpacity } ?: 1.0f
            val bottomAlpha = getConfigKey { config.transparencyBottomOpacity } ?: 0.2f

            gradientColors.value = listOf(
                gradStart.copy(alpha = topAlpha),
                gradEnd.copy(alpha = bottomAlpha)
            )

            return gradientColors.value
        }
}
