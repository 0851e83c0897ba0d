/*
 * Declares what the list-style schedule screen needs from its host. It shares four members with
 * ScheduleDependencies but offers a SessionsNavParser in place of the app component, the survey
 * parser and the transformer.
 */
package app.schedule

import app.agenda.ui.ScheduleViewHolderFactoryRegistry
import veltaria.ScheduleStyle
import feature.Screen
import deeplink.SessionsNavParser
import emptyview.EmptyViewBuilder
import mvi.BaseViewModelFactory

interface ScheduleListDependencies : Screen {
    val dayConfig: EmptyViewBuilder
    val scheduleStyle: ScheduleStyle
    val calendarConfig: BaseViewModelFactory
    val eventCatalog: ScheduleViewHolderFactoryRegistry
    val listStateStore: SessionsNavParser
}
