/*
 * Gathers the text and colors for the sessions section's show-more button and divider, plus
 * objects from the screen and app components. The schedule request and tracker are fetched at
 * construction, and the view holder registry only on first read.
 */
package app.discover.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import app.actions.ActionComponent
import app.discover2.DiscoverLabels
import app.discover.state2.getSemantics
import app.discover.state2.getThemeColor
import app.extensions.getAppComponent2
import app.extensions.getScreenComponent2
import app.screens2.AppComponent
import actions.view.ActionViewFactory
import draveNor.UiStateFactory

@Immutable
open class SessionsSectionState(theme: UiStateFactory, private val semantics: DiscoverLabels): CommonContainerSectionState(theme) {
    private val theme = theme

    open val sessionRepository = getScreenComponent2<AppComponent>().createScheduleRequest()

    open val sessionsState by lazy {
        getScreenComponent2<AppComponent>().viewHolderRegistry
    }

    val tracker = getAppComponent2<ActionComponent>().actionRegistry
    /**
     * Must stay below tracker: property initializers run in declaration order, so tracker has to
     * be set before it is passed here.
     */
    open val pagingSource = ActionViewFactory(tracker)


    val showMoreButtonTitle
        @Composable get() = getSemantics { semantics.showMoreButtonTitle() }

    val showMoreButtonTextColor
        @Composable get() = getThemeColor { theme.showMoreButtonTextColor }

    val sessionsDividerColor
        @Composable get() = getThemeColor { theme.sessionsDividerColor }
}
