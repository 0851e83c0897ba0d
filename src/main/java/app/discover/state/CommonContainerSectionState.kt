/*
 * Supplies the title, subtitle and background colors shared by container sections; each getter is
 * composable and re-reads its value from the UiStateFactory through getThemeColor on every access.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.discover.state2.getThemeColor
import draveNor.UiStateFactory

open class CommonContainerSectionState(private val theme: UiStateFactory) {
  val containerTitleTextColor: Color
    @Composable get() = getThemeColor { theme.containerTitleTextColor }

  val containerSubtitleTextColor: Color
    @Composable get() = getThemeColor { theme.containerSubtitleTextColor }

  val containerBackgroundColor: Color
    @Composable get() = getThemeColor { theme.containerBackgroundColor }
}
