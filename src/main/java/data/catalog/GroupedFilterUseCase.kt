/*
 * Rx transformer turning ScheduleItem lists into maps of PageKey to ScheduleItem lists.
 */
package data.catalog

import io.reactivex.ObservableTransformer
import schedule.PageKey
import schedule.ScheduleItem

interface GroupedFilterUseCase : ObservableTransformer<List<ScheduleItem>, Map<PageKey, List<ScheduleItem>>>
