/*
 * Contract for Compose renderers of schedule items: an implementation names the ScheduleItem
 * subclasses it draws and renders one item with the given time context, callbacks and modifier.
 */
package app.discover.state2

import actions.view.ActionViewFactory
import analytics.Nav
import androidx.compose.runtime.Composable
import app.action.Action
import app.agenda.ui.ScheduleTimeContext
import app.schedule.model.ScheduleItem
import kotlin.reflect.KClass
import tracking.SessionTrack

interface ItemFactory {

    /**
     * The registry maps each returned class to this factory, and a class listed by two factories
     * goes to whichever registers last.
     */
    fun getViewModelClasses(): List<KClass<out ScheduleItem>>

    @Composable
    fun bind(
        item: ScheduleItem,
        scheduleTimeContext: ScheduleTimeContext,
        actionViewFactory: ActionViewFactory,
        actionsUseCase: (Action) -> Unit,
        onNavClick: (Nav) -> Unit,
        onTrackClick: (SessionTrack) -> Unit,
        modifier: androidx.compose.ui.Modifier
    )
}
