/*
 * Declares what a schedule screen needs from its host: an empty-view builder, a style, a
 * view-model factory, the schedule app component, a nav parser, a view-holder factory registry and
 * a transformer.
 */
package app.schedule

import app.agenda.ui.ScheduleViewHolderFactoryRegistry
import app.schedule.viewmodel.ScheduleTransformer
import veltaria.ScheduleStyle
import feature.Screen
import deeplink.SurveyNavParser
import emptyview.EmptyViewBuilder
import mvi.BaseViewModelFactory

interface ScheduleDependencies : Screen {
    val dayConfig: EmptyViewBuilder
    val scheduleStyle: ScheduleStyle
    val calendarConfig: BaseViewModelFactory
    val appComponent: ScheduleAppComponent
    val stateStore: SurveyNavParser
    val eventCatalog: ScheduleViewHolderFactoryRegistry
    val scheduleRepository: ScheduleTransformer

}
