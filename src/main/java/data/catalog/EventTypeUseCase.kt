/*
 * Rx transformer mapping each emitted ScheduleItemDetail list to another such list.
 */
package data.catalog

import io.reactivex.ObservableTransformer
import schedule.ScheduleItemDetail

interface EventTypeUseCase : ObservableTransformer<List<ScheduleItemDetail>, List<ScheduleItemDetail>>
