/*
 * Contract for converting one schedule item type into its view model, with getItemClass exposing
 * the input type as a KClass at runtime.
 */
package app.schedule.viewmodel

import app.action.Action
import app.action.ActionType
import app.schedule.model.ScheduleItem as ScheduleItemViewModel
import app.schedule.model.UntimedScheduleItem
import schedule.ScheduleItem
import kotlin.reflect.KClass

interface SectionItemMapping<In : ScheduleItem, Out : ScheduleItemViewModel> {
     fun mapItem(item: In, sectionViewModel: UntimedScheduleItem,  map: Map<ActionType, Action>?): Out
     fun getItemClass(): KClass<In>
}
