/*
 * Keeps factories in a LinkedHashMap whose key order gives view types, so getFactory's value index
 * matches getViewType's key index.
 */
package app.agenda.ui

import app.schedule.model.ScheduleItem
import kotlin.reflect.KClass

open class ScheduleViewHolderFactoryRegistry {
    private val factories: MutableMap<KClass<out ScheduleItem>, ScheduleViewHolderFactory> = mutableMapOf()

    fun getFactory(viewType: Int): ScheduleViewHolderFactory {
        return factories.values.elementAtOrNull(viewType) ?: throw IllegalStateException("No ScheduleViewHolderFactory registered for viewType of $viewType")
    }

    fun getViewType(viewModelClass: KClass<out ScheduleItem>) : Int {
        return factories.keys.indexOf(viewModelClass).takeIf { it > -1} ?: throw IllegalStateException("No ScheduleViewHolderFactory registered for ScheduleViewModel of $viewModelClass")
    }

    fun register(factory: ScheduleViewHolderFactory) {
        // A factory listing several classes fills several slots; re-registering a class keeps its
        // slot but replaces the factory.
        factory.viewModelClasses.forEach { factories[it] = factory }
    }
}
