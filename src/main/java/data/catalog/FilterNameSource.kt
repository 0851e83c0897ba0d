/*
 * Rx transformer over ScheduleItem lists with an optional name that defaults to null.
 */
package data.catalog

import io.reactivex.ObservableTransformer
import schedule.ScheduleItem

interface FilterNameSource : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>> {
    val name: String?
        get() = null
}
