/*
 * Remembers one EmptySectionState per call site, using Dispatchers.IO unless another dispatcher is
 * given; with no remember keys, arguments from later recompositions are not used.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.discover2.DiscoverLabels
import draveNor.UiStateFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Composable
fun rememberEmptySectionState(
    theme: UiStateFactory,
    semantics: DiscoverLabels,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
): EmptySectionState {
    return remember { EmptySectionState(theme, semantics, dispatcher) }
}
