/*
 * Builds a WelcomeSectionState once and keeps it across recompositions; because remember has no
 * keys, later theme, config or dispatcher arguments are ignored.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import discover.config.DiscoverConfig
import draveNor.UiStateFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Composable
fun rememberWelcomeSectionState(
    theme: UiStateFactory,
    config: DiscoverConfig,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
): WelcomeSectionState = remember {
    WelcomeSectionState(theme, config, dispatcher)
}
