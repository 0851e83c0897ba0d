/*
 * Creates a JourneySectionState the first time this call is composed and returns that same
 * instance on every recomposition at the same place.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.strings.AnalyticsFactory
import draveNor.UiStateFactory

@Composable
fun rememberJourneySectionState(theme: UiStateFactory, semantics: AnalyticsFactory): JourneySectionState {
    // remember has no keys, so later theme or semantics arguments are ignored after first
    // composition.
    return remember { JourneySectionState(theme, semantics) }
}
