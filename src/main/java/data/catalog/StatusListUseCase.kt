/*
 * Rx transformer turning each ScheduleItem list into a list of ScheduleContent.
 */
package data.catalog

import io.reactivex.ObservableTransformer
import schedule.ScheduleContent
import schedule.ScheduleItem

interface StatusListUseCase : ObservableTransformer<List<ScheduleItem>, List<ScheduleContent>>
