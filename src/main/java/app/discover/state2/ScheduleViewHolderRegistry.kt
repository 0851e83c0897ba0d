/*
 * Maps each ScheduleItem class to the ItemFactory that renders it, and converts between a class
 * and an integer view type by its position in the map.
 */
package app.discover.state2

import app.schedule.model.ScheduleItem
import kotlin.reflect.KClass

open class ScheduleViewHolderRegistry {
    private val factories: MutableMap<KClass<out ScheduleItem>, ItemFactory> = mutableMapOf()


    fun getFactoryForViewType(viewType: Int): ItemFactory {
        // View types are insertion-order indexes, since mutableMapOf keeps insertion order and
        // replacing a value keeps its slot, so index n in values is the factory of the nth key.
        return factories.values.elementAtOrNull(viewType)
            ?: throw IllegalStateException("No ScheduleViewHolderFactory registered for viewType of $viewType")
    }

    fun getViewTypeFor(viewModelClass: KClass<out ScheduleItem>): Int {
        return factories.keys.indexOf(viewModelClass)
            .takeIf { it > -1 }
            ?: throw IllegalStateException("No ScheduleViewHolderFactory registered for ScheduleViewModel of $viewModelClass")
    }

    fun register(factory: ItemFactory) {
        factory.getViewModelClasses().forEach { factories[it] = factory }
    }
}
