/*
 * Rx transformer mapping each emitted ScheduleItem list to another ScheduleItem list.
 */
package data.catalog

import io.reactivex.ObservableTransformer
import schedule.ScheduleItem

interface FilterUseCase : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>>
