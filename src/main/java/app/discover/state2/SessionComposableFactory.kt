/*
 * Renders schedule session entries through the item factory contract. getViewModelClasses declares
 * which ScheduleItem class this factory handles, and bind casts the incoming item to
 * ScheduleEvent, then passes it, the injected semantics and style, a freshly loaded action layout
 * config and the caller's callbacks and modifier straight into SessionItem.
 */
package app.discover.state2

import actionlayout.ActionLayoutProvider
import actions.view.ActionViewFactory
import analytics.Nav
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import app.action.Action
import app.agenda.ui.ScheduleTimeContext
import app.discover.sections.SessionItem
import app.schedule.model.DefaultScheduleSessionViewModel
import app.schedule.model.ScheduleEvent
import app.schedule.model.ScheduleItem
import app.semantics.ScheduleSemantics
import kotlin.reflect.KClass
import veltaria.ScheduleStyle
import tracking.SessionTrack

class SessionComposableFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleStyle,
    private val actionConfigProvider: ActionLayoutProvider,
) : ItemFactory {

    /**
     * Only DefaultScheduleSessionViewModel is listed; the cast in bind throws ClassCastException
     * for any item that is not a ScheduleEvent.
     */
    override fun getViewModelClasses(): List<KClass<out ScheduleItem>> =
        listOf(DefaultScheduleSessionViewModel::class)

    @Composable
    override fun bind(
        item: ScheduleItem,
        dateFormatter: ScheduleTimeContext,
        actionViewRecycler: ActionViewFactory,
        actionModelOnClick: (Action) -> Unit,
        onItemClick: (Nav) -> Unit,
        onTrack: (SessionTrack) -> Unit,
        modifier: Modifier,
    ) {
        // loadConfig runs each time bind recomposes, while rememberCoroutineScope keeps one scope
        // across recompositions and cancels it when this call leaves the composition.
        SessionItem(
            item = item as ScheduleEvent,
            actionViewRecycler = actionViewRecycler,
            actionModelOnClick = actionModelOnClick,
            actionLayoutConfig = actionConfigProvider.loadConfig(),
            dateFormatter = dateFormatter,
            semantics = semantics,
            theme = theme,
            onItemClick = onItemClick,
            onTrack = onTrack,
            backgroundScope = rememberCoroutineScope(),
            modifier = modifier
        )
    }

}
