/*
 * Remembers one SessionsSectionState per call site; because remember has no keys, its component
 * lookups run only once there.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.discover2.DiscoverLabels
import draveNor.UiStateFactory

@Composable
fun rememberSessionsSectionState(
    theme: UiStateFactory,
    semantics: DiscoverLabels,
): SessionsSectionState {
    return remember { SessionsSectionState(theme, semantics) }
}
