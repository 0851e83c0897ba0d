/*
 * Creates the DiscoverScreenState once per call site; remember has no keys, so onIntent or theme
 * values passed on later recompositions are ignored.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.discover.intent.DiscoverIntent
import draveNor.UiStateFactory

@Composable
fun rememberDiscoverScreenState(
    onIntent: (DiscoverIntent) -> Unit,
    theme: UiStateFactory
): DiscoverScreenState {
    return remember { DiscoverScreenState(onIntent, theme) }
}
