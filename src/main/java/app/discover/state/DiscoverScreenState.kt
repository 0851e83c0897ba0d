/*
 * Holds the Discover screen's navigation handling and screen-level colors and sizes. Navigation
 * either goes back into the screen through onIntent or goes to the default router. Colors come
 * from the theme factory, and the device height and content width are read while composing.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import analytics.Nav
import app.discover.intent.DiscoverIntent
import app.discover.state2.getThemeColor
import app.util.ActionRouter
import draveNor.UiStateFactory
import schedule.AuthenticationState

class DiscoverScreenState (private val onIntent: (DiscoverIntent) -> Unit, val theme: UiStateFactory) {

    @Stable
    fun handleNavigation(nav: Nav) {
        // Chooses only by nav.path: every other path, including an empty one, is passed unchanged
        // to ActionRouter.routeDefault.
        return when (nav.path) {
            // A login request goes back to the screen as an intent instead of the default router.
            "/login" -> onIntent(DiscoverIntent.AuthChange(AuthenticationState.REQUESTED))
            else -> ActionRouter.routeDefault(nav)
        }
    }

    val containerCloseButtonTintColor: Color
        @Composable get() = getThemeColor { theme.containerCloseButtonTintColor }

    val dateHeaderTextColor: Color
        @Composable get() = getThemeColor { theme.dateHeaderTextColor }

    val deviceHeight: Int
        @Composable get() = app.discover.state2.deviceHeight()

    /** The width of the discover list: the screen's width. */
    @Composable
    fun contentWidth(): Dp = LocalConfiguration.current.screenWidthDp.dp

    companion object
}
