/*
 * Describes the empty Discover section. Its title, subtitle and button labels come from
 * DiscoverLabels through getSemantics, and its text and button colors come from the theme through
 * getThemeColor. Its route is a fixed path. The inherited container colors come from
 * CommonContainerSectionState, which is built with the same theme.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import app.discover.state2.getSemantics
import app.discover.state2.getThemeColor
import app.discover2.DiscoverLabels
import draveNor.UiStateFactory
import kotlinx.coroutines.CoroutineDispatcher

@Immutable
open class EmptySectionState(theme: UiStateFactory, private val semantics: DiscoverLabels, private val dispatcher: CoroutineDispatcher) : CommonContainerSectionState(theme) {
    /**
     * Second reference to the theme passed to the superclass, needed here because the superclass
     * keeps its own copy private.
     */
    private val theme = theme

    val title: String
        @Composable get() = getSemantics { semantics.emptyTitle() }

    val titleTextColor: Color
        @Composable get() = getThemeColor { theme.titleTextColor }

    val subtitle: String
        @Composable get() = getSemantics { semantics.emptySubtitle() }

    val subtitleTextColor: Color
        @Composable get() = getThemeColor { theme.subtitleTextColor }

    val buttonTitle: String
        @Composable get() = getSemantics { semantics.emptyButtonTitle() }

    val buttonTextColor: Color
        @Composable get() = getThemeColor { theme.buttonTextColor }

    val buttonBackgroundColor: Color
        @Composable get() = getThemeColor { theme.buttonBackgroundColor }

    val route: String
        get() {
            return "/schedulev2"
        }

}
